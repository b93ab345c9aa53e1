/*
 * Runs a SimulationDecentWorker over 500 dataset files, 100 for each node count from 5 to 9, and
 * logs each file name with the worker's summary string. A file that fails prints its stack trace,
 * and the loop moves on.
 */
package momo.multitree.simulation.decentralized;

import java.io.FileReader;

import momo.multitree.structure.Graph;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimulationDecentFrameWork {

	private Log log = LogFactory.getLog(SimulationDecentFrameWork.class);

	private String[] filenames;

	public SimulationDecentFrameWork() {

		int i;
		int start_range = 0;
		int size_per_test = 100;
				
		filenames = new String[500];
		
		// generate filenames for test
		int counter = 1;
		// The node count steps up every 100 entries while counter cycles from 1 to 100 and resets
		// after 100. So i = 0 gives 5_node_symmetric_dataset_1.txt, i = 99 gives
		// 5_node_symmetric_dataset_100.txt and i = 100 gives 6_node_symmetric_dataset_1.txt.
		for (i = 0; i < filenames.length; i++) {
			if (i < 100) {
				filenames[i] = 5 + "_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 200) {
				filenames[i] = 6 + "_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 300) {
				filenames[i] = 7 + "_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 400) {
				filenames[i] = 8 + "_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 500) {
				filenames[i] = 9 + "_node_symmetric_dataset_" + counter + ".txt";
			}
			
			if (++counter > 100) {
				counter = 1;
			}
		}
	}

	public void run() {
		for (String filename : filenames) {
			try {
				Graph g = new Graph(new FileReader("dataset/" + filename));
				
				SimulationDecentWorker worker = new SimulationDecentWorker(g);
				log.info(filename + ", " + worker.run());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	
	public static void main(String[] args) {
		SimulationDecentFrameWork app = new SimulationDecentFrameWork();

		app.run();

	}

}
