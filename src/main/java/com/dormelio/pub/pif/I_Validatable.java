/*
 * Checks an input value, given the allowed number of tries and the current try.
 */
package com.dormelio.pub.pif;

/**
 * 输入校验。maxTryTimes 为允许的尝试次数，times 为当前第几次。
 */
public interface I_Validatable {

    boolean validate(Object obj, int maxTryTimes, int times, Object... args);
}
