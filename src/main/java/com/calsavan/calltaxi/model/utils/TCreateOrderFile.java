/*
 * A developer tool run through main, which prints the parent package of its own package. It then
 * asks TDeclaredFields.createMapFile to write a map for that package to a file named after
 * TCon2Server, in the assets folder under a fixed absolute project path. exprotJar writes a script
 * of cd and jar commands that packs that package's compiled classes and sources into a jar under
 * the same fixed path, then runs the script and echoes its output.
 */
package com.calsavan.calltaxi.model.utils;

import com.calsavan.baselibs.proto.utils.TDeclaredFields;
import com.calsavan.calltaxi.model.udp.gen.TCon2Server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class TCreateOrderFile {
    private static String packName = TCreateOrderFile.class.getPackage().getName();
    /**
     * Parent package of this class, e.g. com.calsavan.calltaxi.model.
     */
    private final static String PATH2EXP = packName.substring(0, packName.lastIndexOf("."));
    /**
     * A hard-coded absolute path; both the map file and the jar go under it, so it has to exist on
     * the machine running this tool.
     */
    private final static String OBJ_PATH = "D:"+File.separator+"Self"+File.separator+"CallTaxi1";

    private static void exprotMap(){
        System.out.println(PATH2EXP);
        String path = OBJ_PATH + File.separator+"assets"+File.separator+TCon2Server.class.getSimpleName();
        TDeclaredFields.createMapFile(PATH2EXP, path);
    }

    private static void exprotJar(){
        String JAR_PATH2EXP;

        File CURR_DIR = new File("");
        // Turns package dots into path separators, so com.calsavan.calltaxi.model becomes
        // com/calsavan/calltaxi/model on Unix. The added backslash makes replaceAll treat the
        // separator as literal text.
        JAR_PATH2EXP = (PATH2EXP.replaceAll("\\.", "\\"+File.separator));

        String BIN_PATH = CURR_DIR.getAbsolutePath()+File.separator+"bin";
        String SRC_PATH = CURR_DIR.getAbsolutePath()+File.separator+"src"+File.separator+JAR_PATH2EXP;
        String OBJ_JAR = OBJ_PATH + File.separator+"libs"+File.separator+"con2host.jar";

        String OS_NAME = System.getProperty("os.name");
        String cmdCd1;
        if(OS_NAME.contains("Windows")){
            // On Windows the first script line is the drive part of OBJ_PATH, such as "D:", which
            // switches drive before the cd into bin.
            cmdCd1 = OBJ_PATH.split("\\"+File.separator)[0]+"\ncd "+BIN_PATH;
        }else{
            cmdCd1 = "cd "+BIN_PATH;
        }

        // The 0 flag stores entries without compression; the package path stays relative, so it
        // resolves only after the cd into bin.
        String cmdJarClass = "jar cvf0 "+ OBJ_JAR + " -c " + JAR_PATH2EXP;
        String cmdJarSrc = "jar uf "+OBJ_JAR+ " "+SRC_PATH;
        String cmdExit = "exit";


        // The order matters: the cd must come first so that the relative package path in the jar
        // command points inside bin.
        String[] cmds = new String[]{cmdCd1, cmdJarClass, cmdJarSrc, cmdExit};

        Process process;
        Runtime run = Runtime.getRuntime();
        String BAT_FILE = CURR_DIR.getAbsolutePath()+File.separator+"expJar.bat";
        try {
            FileOutputStream osBat = new FileOutputStream(BAT_FILE);
            for(String cmd : cmds) {
                cmd += "\n";
                osBat.write(cmd.getBytes("UTF-8"));
            }
            osBat.close();
            if(OS_NAME.contains("Windows")){
                process = run.exec("cmd.exe /C start " + BAT_FILE);
            }else{
                // Marks the script executable so that exec can run it directly.
                run.exec("chmod 777 " + BAT_FILE);
                process = run.exec(BAT_FILE);
            }
            // Echoes the script's standard output line by line until the stream closes.
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String inline;
            while ((inline = br.readLine()) != null)
            {
                System.out.println(inline);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        exprotMap();
        System.out.println("create over");
    }

}
