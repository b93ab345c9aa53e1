/*
 * Runs a SimulationWorker over a fixed batch of 9-node dataset files and logs each file name
 * followed by the worker's summary string. A file that fails to load or run prints its stack
 * trace, and the loop continues.
 */
package momo.multitree.simulation;

import java.io.FileReader;

import momo.multitree.structure.Graph;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimulationFrameWork {

	private Log log = LogFactory.getLog(SimulationFrameWork.class);

	private String[] filenames;

	public SimulationFrameWork() {

		int i;
		int size_of_graph;
		int start_range = 0;
		int size_per_test = 100;
				
		filenames = new String[size_per_test];
		
		// generate filenames for test
		size_of_graph = 9;
		for (i = 0; i < filenames.length; i++) {
			// Dataset numbers count down: i = 0 gives 9_node_symmetric_dataset_100.txt and i = 99
			// gives 9_node_symmetric_dataset_1.txt.
			filenames[i] = size_of_graph + "_node_symmetric_dataset_" + (100 - i) + ".txt";
		}		
		
	}

	public void run() {
		for (String filename : filenames) {
			try {
				Graph g = new Graph(new FileReader("dataset/" + filename));

				SimulationWorker worker = new SimulationWorker(g);
				log.info(filename + ", " + worker.run());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	
	public static void main(String[] args) {
		SimulationFrameWork app = new SimulationFrameWork();

		app.run();

	}

}
