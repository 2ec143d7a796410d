/*
 * Holds the template id under which the file-table parser templates are looked up.
 */
package com.dormelio.studio.meta.file;

public class MfConst {


    public static class CodeTempIds {


        public static final String Parser_Frame = "FileTable.Parser.Frame";


    }

}
