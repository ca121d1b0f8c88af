package nl.lanbetec.movesmarter.measurement.domain;

/**
 * Reference trait for named reference objects
 *
 */

public class NamedReference extends DomainObject {

	/**
	 * id has no setter, so it is fixed at construction.
	 */
	private Long id;
	private String name;
    private Long parentId;
    private String code;

	/**
	 * Leaves every field null. Name, parent id and code can be filled in through the setters
	 * afterwards.
	 */
	public NamedReference() {
		super();
	}

	public NamedReference(Long id, String name, Long parentId, String code) {
		super();
		this.id = id;
		this.name = name;
        this.parentId = parentId;
        this.code = code;
	}

	/**
	 * Get name
	 * 
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set name
	 * 
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

    /**
     * Get parent id
     *
     * @return
     */
    public Long getParentId() {
        return parentId;
    }

    /**
     * Set parent id
     * 
     * @param parentId
     */
    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    /**
     * Get code
     *
     * @return
     */
    public String getCode() {
        return code;
    }

    /**
     * Set code
     *
     * @param code
     */
    public void setCode(String code) {
        this.code = code;
    }


    /**
	 * Get id
	 *
	 * @return
	 */
	public Long getId() {
		return id;
	}

}
