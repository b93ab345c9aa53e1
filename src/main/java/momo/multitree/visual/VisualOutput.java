package momo.multitree.visual;

/**
 * an interface of all output of visual data
 */
public interface VisualOutput {
    
    /**
     * output as a file
     * 
     * @param filename 
     */
    public void output(String filename) throws Exception;
    
}
