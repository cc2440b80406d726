package fi.dalviria.pe.movida.util;

/**
 * Configurable time stamped printing.
 * Prints with timestamps in milliseconds for time elapsed since reset() or creation.
 */
public class TimeStampPrinter {
    private long timeOfCreation;
    
    private TimeStampPrinter() {
        // reset() prints before setting the mark, so the first line uses a zero mark and shows raw
        // epoch milliseconds.
        reset();
    }

	private static class PrinterHolder { 
		/**
		 * The holder idiom creates the single instance lazily on first getInstance(), with thread
		 * safety from class initialisation.
		 */
		private static TimeStampPrinter instance = new TimeStampPrinter();
	}
	
    public static TimeStampPrinter getInstance(){
    	return PrinterHolder.instance;
    }
    
    /**
     * Reset the mark for time measurement.
     */
    public void reset(){
    	println("Resetting timer.");
        timeOfCreation = System.currentTimeMillis();
    }

    public void print(String text){
        System.out.print("[" + Long.toString(getTime())+ "]: " + text);
    }
    
    public void printToStartOfLine(String text){
        // The leading carriage return rewrites the current console line, for in-place progress
        // output.
        text = "\r["+ Long.toString(getTime())+"]: " + text;
        System.out.print(text);
    }
    
    public void println(String text){
        long time = System.currentTimeMillis() - timeOfCreation;
        print(text + '\n');
    }

    /**
     * Get the time passed from last call of reset()
     */
    public long getTime(){
    	return System.currentTimeMillis() - timeOfCreation;
    }
}
