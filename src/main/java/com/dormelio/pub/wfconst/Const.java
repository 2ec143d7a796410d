/*
 * Groups shared enums: dialog end buttons, data actions, icon categories, port and data
 * directions, ETL implementation methods and and/or relations.
 */
package com.dormelio.pub.wfconst;

/**
 * 公共常量。
 */
public class Const {

    /** 对话框的结束按钮。 */
    public enum DialogButton {
        Ok, Cancel, Exit
    }

    /** 数据动作。 */
    public enum DataAction {
        Insert, Update, Delete
    }

    /** 图标类别，对应图标资源目录 /com/dormelio/studio/images/&lt;dir&gt;/。 */
    public enum WfIconType {
        /**
         * Each category carries its subdirectory; Util maps to "utils", not "util".
         */
        Toolbar("toolbar"), Util("utils"), Subject("subject"), Activity("activity");

        private final String dir;

        WfIconType(String dir) {
            this.dir = dir;
        }

        /** 图标所在的子目录名。 */
        public String getDir() {
            return dir;
        }
    }

    /** 端口/数据的流向。 */
    public enum Direction {
        In, Out, BiDir
    }

    /** ETL 的实现方式。 */
    public enum EtlImplMethod {
        Jdbc, Sql
    }

    /** 条件之间的与/或关系。 */
    public enum AndOrRelation {
        /**
         * The constants are lower-case, so name() yields "and" and "or" directly.
         */
        and, or
    }
}
