/*
 * Kinds of node in the flow directory tree, stored as "FlowDirTreeNodeType" client property.
 */
package com.dormelio.studio.top.flow;

public enum FlowDirTreeNodeType {
    Root, Dir, Flow
}
