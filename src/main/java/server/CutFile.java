/*
 * Splits a CSV file into one file per value of its first column. The arguments are the source
 * file, an output prefix and a flag value. Existing .csv files in the output folder are deleted
 * first. The first line is kept as the header and copied at the top of each output file. Rows
 * whose first column equals the flag are dropped, and an empty first column ends the run. Output
 * names are ToPath + "road_" + id + "_index.csv", so ToPath needs its trailing separator.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;

public class CutFile
{
	
	public static String FromPath;
	public static String ToPath;
	public static String Flag;
	static String   RoadID;
	static String HeadText;
	public static void main(String[] args ) {
		
		
		FromPath = args[0];
		ToPath = args[1];
		Flag = args[2];
		
		File f = new File(ToPath);
		File[] fileList = f.listFiles();
		// A missing or unreadable folder gives a null list, and the loop is skipped.
		for(int i= 0; fileList != null && i<fileList.length;i++) {
			if(fileList[i].getAbsolutePath().endsWith(".csv")) {
				fileList[i].delete();
			}
		}
		
		
		ChangeFile(CutFile.FromPath);
	}
	
	private static void ChangeFile(String fromPath) {
		
		FileOutputStream f = null;
		OutputStreamWriter osw = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fromPath));
			String line = null;
			
			while(true) {
				line = reader.readLine();
				System.out.println(line);
				if(line == null) {
					break;
				}
				// A blank first line leaves HeadText empty, so the next line becomes the header.
				if(HeadText==null || HeadText.equals("")) {
					HeadText = line;
					continue;
				}

				String[] sts = line.split(",");
				
				if(sts[0] == null || sts[0].equals("")) {
					break;
				}
				if(!sts[0].equals(Flag)) {
					// Files open in append mode, so rows ordered A, B, A reopen A's file and write
					// the header into it a second time.
					if(RoadID==null || !RoadID.equals(sts[0])) {
						// close the previous road's file; nothing is open yet on the first road
						try {
							osw.close();
							f.close();
						}catch(Exception e) {
							
						}
						RoadID = sts[0];
						File fi  = new File(ToPath+"road_"+RoadID+"_index"+".csv");
						f= new FileOutputStream(fi, true);
						osw = new OutputStreamWriter(f);
						osw.write(HeadText+"\n");
						osw.write(line+"\n");
					}else {
						
						osw.write(line+"\n");
					}
				}

			}
			if(osw != null) {
				osw.close();
				f.close();
			}
			reader.close();
			System.out.println("操作完成");
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
