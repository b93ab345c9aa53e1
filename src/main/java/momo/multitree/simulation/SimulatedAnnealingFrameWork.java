/*
 * Runs simulated annealing over 1,100 dataset files and logs, for each file, the latency, cost and
 * stability of four result trees. The constructor fills the filename table. Run then reads each
 * file from the dataset directory into a Graph and runs SimulatedAnnealing with fixed parameters.
 * It writes one comma-separated log line per file through displayInfo.
 */
package momo.multitree.simulation;

import java.io.FileReader;

import momo.multitree.structure.Graph;
import momo.multitree.structure.Tree;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs the Simulated Annealing over all datasets and logs the best trees
 * found.
 */
public class SimulatedAnnealingFrameWork {

	private Log log = LogFactory.getLog(SimulatedAnnealingFrameWork.class);
	/**
	 * Holds eleven node sizes with 100 files each; the constructor fills every slot.
	 */
	private String[] filenames = new String[1100];

	public SimulatedAnnealingFrameWork() {

		int counter = 1;

		// Each block of 100 indices maps to one node size, and counter cycles from 1 to 100 within
		// the block. For example, index 150 is in the 6-node block with counter 51, giving
		// "6_node_symmetric_dataset_51.txt".
		for (int i = 0; i < filenames.length; ++i) {
			if (i < 100) {
				filenames[i] = "5_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 200) {
				filenames[i] = "6_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 300) {
				filenames[i] = "7_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 400) {
				filenames[i] = "8_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 500) {
				filenames[i] = "9_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 600) {
				filenames[i] = "10_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 700) {
				filenames[i] = "12_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 800) {
				filenames[i] = "15_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 900) {
				filenames[i] = "20_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 1000) {
				filenames[i] = "25_node_symmetric_dataset_" + counter + ".txt";
			} else if (i < 1100) {
				filenames[i] = "30_node_symmetric_dataset_" + counter + ".txt";
			}

			counter = counter + 1;
			if (counter > 100) {
				counter = 1;
			}
		}
	}

	public void run() {

		// loop thru all files to get data
		for (String filename : filenames) {
			try {
				// The path is relative to the process working directory.
				Graph g = new Graph(new FileReader("dataset/" + filename));


				// iteration is 100
				int maxIteration = 100;
				int maxTrial = 100;
				double temperature = 1;
				double factor = 0.95;

				// Passes the graph, 100 iterations, 100 trials, temperature 1 and factor 0.95; the
				// four getters below read the results of this run.
				SimulatedAnnealing sim = new SimulatedAnnealing(g, maxIteration, maxTrial, temperature, factor);
				Tree bestTree = sim.getBestTree();
				Tree bestLatTree = sim.getBestLatTree();
				Tree bestCostTree = sim.getBestCostTree();
				Tree bestStabTree = sim.getBestStabTree();

				// displayInfo to log file
				log.info(filename + ", "
						+ displayInfo(bestLatTree, bestCostTree, bestStabTree, bestTree));
			} catch (Exception e) {
				// A failure on one file, such as a missing or unreadable dataset, is logged with
				// the filename and a stack trace, and the loop goes on to the next file.
				log.error("Error on filename: " + filename);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Display the tree info in the given formats. Help to log into LOG files.
	 * 
	 */
	public String displayInfo(Tree bestLatTree, Tree bestCostTree, Tree bestStabTree, Tree bestTree) {

		// Returns twelve comma-separated values: latency, cost and stability for the best-latency,
		// best-cost, best-stability and overall best trees, in that order.
		return bestLatTree.compWeightedLatency() + ", "
				+ bestLatTree.compCost(false) + ", "
				+ bestLatTree.compStability() + ", "
				+ bestCostTree.compWeightedLatency() + ", "
				+ bestCostTree.compCost(false) + ", "
				+ bestCostTree.compStability() + ", "
				+ bestStabTree.compWeightedLatency() + ", "
				+ bestStabTree.compCost(false) + ", "
				+ bestStabTree.compStability() + ", "
				+ bestTree.compWeightedLatency() + ", "
				+ bestTree.compCost(false) + ", "
				+ bestTree.compStability();
	}

	public static void main(String[] args) {
		// Command-line arguments are ignored; the file list and all parameters are fixed.
		SimulatedAnnealingFrameWork app = new SimulatedAnnealingFrameWork();
		app.run();
	}
}
