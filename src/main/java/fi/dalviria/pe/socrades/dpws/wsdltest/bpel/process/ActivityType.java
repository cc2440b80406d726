package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

/**
 * An enumeration of possible activity types in a BPEL process.
 * 
 */
public enum ActivityType {
    
    ASSIGN("Assign"),
    COMPENSATE("Compensate"),
    COMPENSATE_SCOPE("CompensateScope"),
    EMPTY("Empty"),
    EXIT("Exit"),
    FLOW("Flow"),
    FOREACH("ForEach"),
    IF("If"),
    INVOKE("Invoke"),
    PICK("Pick"),
    RECEIVE("Receive"),
    REPEAT_UNTIL("RepeatUntil"),
    REPLY("Reply"),
    RETHROW("Rethrow"),
    SCOPE("Scope"),
    SEQUENCE("Sequence"),
    THROW("Throw"),
    WAIT("Wait"),
    WHILE("While");
    
    private String name;
    
    /**
     * Constructs a new activity type with the given human readable
     * textual name for the type.
     * 
     * @param name the human readable name.
     */
    private ActivityType(String name) {
        this.name = name;
    }
    
    /**
     * Gets the human readable name of the activity type.
     * 
     * @return the name.
     */
    public String getName() {
        return this.name;
    }
}
