package no.dravivio.im.discovery;

/**
 * Object used to store ip response time data, keeping only the number of records
 * it is initialized with.
 */
public class IPResponseTimes
{
	/**
	 * Current lowest unused (empty) position
	 */
	int pos = 0;
	
	/**
	 * Number of objects in the list
	 */
	int numberOfElements = 0;
	
	/**
	 * The time array
	 */
	Long [] responseTimes;
	
    /**
	 * The connection status
	 */
	boolean connected = true;
	
	
	/**
	 * Constructor for IPResponseTimes.
	 * 
	 * @param size number of records kept
	 */
	public IPResponseTimes(int size) {
		// The capacity is fixed here; once full, add overwrites the oldest entry. A size of 0
		// makes add fail with an index error.
		responseTimes = new Long[size];
	}
	
	/**
	 * Add a response time, overriding current objects if necessary
	 * 
	 * @param responseTime The new response time to record
	 */
	public void add(long responseTime) {
		
		// pos wraps to 0 after the last slot; numberOfElements stops at the capacity. Example with
		// size 3: after 4 adds, pos is 1 and numberOfElements is 3.
		responseTimes[pos] = new Long(responseTime);
		pos++;
		
		if (pos >= responseTimes.length) {
			pos = 0;
		}
		
		if (numberOfElements < responseTimes.length) {
			numberOfElements++;
		}
	}
	
	/**
	 * Get a value from the object, ignoring the internal structure
	 * 
	 * @param element The position, counted back from the latest value, to return the value for
	 */
	public long get(int element) {
		// Counts back from the newest value. Example with size 3 and pos 1: get(0) reads index 0,
		// and get(1) gives -1 + 3 = index 2. Indexes beyond numberOfElements hit null slots.
		int el = pos - (element + 1);
		if (el < 0) {
			el = responseTimes.length + el;
		}
		return responseTimes[el].longValue();
	}
	
	/**
	 * Get the datas current average response time
	 * 
	 * @return  returns -1 if there is no data yet
	 */
	public long getAvgResponseTime() {
		// The sum is taken over at most numberOfElements recent values, and the division truncates
		// toward zero.
		long totalTime = 0;
		if (numberOfElements > 0) {
			for (int i = 0 ; i < numberOfElements ; i++) {
				totalTime += get(i);
			}
			return totalTime / numberOfElements;
		} else {
			return -1;
		}
	}

    /**
     * Get the datas current max response time
     * 
     * @return returns -1 if there is no data yet
     */
    public long getMaxResponseTime() {
        long maxTime = -1;

        // Scanning indexes 0 to numberOfElements-1 covers exactly the filled slots, because slots
        // fill from index 0 and are never emptied.
        for (int i = 0; i < numberOfElements; i++) {
            if (responseTimes[i].longValue() > maxTime) {
                maxTime = responseTimes[i].longValue();
            }
        }

        return maxTime;
    }
    
    /**
     * Get the datas current min response time
     * 
     * @return returns -1 if there is no data yet
     */
    public long getMinResponseTime() {
        long minTime = Long.MAX_VALUE;

        for (int i = 0; i < numberOfElements; i++) {
            if (responseTimes[i].longValue() < minTime) {
                minTime = responseTimes[i].longValue();
            }
        }

        // MAX_VALUE doubles as the marker for no data, so a recorded value equal to Long.MAX_VALUE
        // is also reported as -1.
        if (minTime == Long.MAX_VALUE) {
            minTime = -1;
        }
        return minTime;
    }
    
	
	public void setConnected(boolean connectedState) {
		connected = connectedState;
	}
	
	public boolean getConnected() {
		return connected;
	}
}
