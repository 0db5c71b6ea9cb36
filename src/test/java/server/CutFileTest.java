/*
 * Runs CutFile.main over a small CSV and checks how rows split into road_<first field>_index.csv
 * files. The arguments are the input path, the output folder with a trailing slash, and a
 * first-field value to skip.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CutFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String run(String csv, String flag) throws Exception {
        File in = tmp.newFile("in.txt");
        Files.write(in.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        File out = tmp.newFolder("out");
        Files.write(new File(out, "road_old_index.csv").toPath(), "stale".getBytes());
        CutFile.main(new String[] {in.getPath(), out.getPath() + "/", flag});
        return out.getPath() + "/";
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void splitsByFirstFieldSkipsFlagAndStopsAtEmptyField() throws Exception {
        // HeadText and RoadID are static, so they are cleared before main runs.
        CutFile.HeadText = null;
        CutFile.RoadID = null;
        // 7,a and 7,b open road_7 under the header id,x, X is skipped and 9,c opens road_9. 7,d
        // reopens road_7 with a second header. The empty first field of ,end stops reading, so
        // 8,after is never written.
        String out = run("id,x\n7,a\n7,b\nX,skip\n9,c\n7,d\n,end\n8,after\n", "X");
        assertEquals("id,x\n7,a\n7,b\nid,x\n7,d\n", read(out + "road_7_index.csv"));
        assertEquals("id,x\n9,c\n", read(out + "road_9_index.csv"));
        assertFalse(new File(out + "road_X_index.csv").exists());
        assertFalse(new File(out + "road_8_index.csv").exists());
        assertFalse("old output is removed", new File(out + "road_old_index.csv").exists());
    }
}
