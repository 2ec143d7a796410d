/*
 * Serializable bean describing one registered process by id, name, host, RMI port, RMI name and
 * main class. getUrl combines the host, port and name into an RMI address. toString shows only the
 * name and host.
 */
package com.dormelio.pub;

import java.io.Serializable;

/**
 * 登记在基础库进程表中的一个运行进程：名称、主机、RMI 端口与名称、主类。
 */
public class WfProcessBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * processId and mainClass do not appear in getUrl or toString.
     */
    private int processId;
    private String processName;
    private String ip;
    private int rmiPort;
    private String rmiName;
    private String mainClass;

    public WfProcessBean() {
    }

    /**
     * Copies the six arguments without checks.
     */
    public WfProcessBean(int processId, String processName, String ip, int rmiPort, String rmiName, String mainClass) {
        this.processId = processId;
        this.processName = processName;
        this.ip = ip;
        this.rmiPort = rmiPort;
        this.rmiName = rmiName;
        this.mainClass = mainClass;
    }

    /** RMI 地址，如 "rmi://127.0.0.1:1099/bwe"。 */
    public String getUrl() {
        // String.format prints a null ip or rmiName as "null" and does not reject a port of 0. The
        // result is only as valid as the fields.
        return String.format("rmi://%s:%d/%s", ip, rmiPort, rmiName);
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Affects both getUrl and toString.
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getRmiPort() {
        return rmiPort;
    }

    /**
     * Used as the port in getUrl.
     */
    public void setRmiPort(int rmiPort) {
        this.rmiPort = rmiPort;
    }

    public String getRmiName() {
        return rmiName;
    }

    /**
     * Used as the path segment in getUrl.
     */
    public void setRmiName(String rmiName) {
        this.rmiName = rmiName;
    }

    public String getMainClass() {
        return mainClass;
    }

    public void setMainClass(String mainClass) {
        this.mainClass = mainClass;
    }

    @Override
    public String toString() {
        return processName + "(" + ip + ")";
    }
}
