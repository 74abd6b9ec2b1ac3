package oracle.eclipse.tools.orm.internal.mapping;

//
// A attribute of an annotation. If the tagName is not equal to the attrName,
// then you'll need to write special code to map the attribute value to the 
// annotation attribute. It's also used to help map between an annotation attribute and 
// a JPA tags for the few annotations that map to different tags.
//
public class AnnotationAttribute 
{
	/**
	 * Declared kind of the attribute value; the two shorter constructors default to STRING_TYPE.
	 */
	public static enum AttributeDataTypes 
	{
	   STRING_TYPE,
	   BOOLEAN_TYPE,
	   NUMERIC_TYPE
	}
	
	public String attrName;
	public String tagName;
	public String attrValue;
	public AttributeDataTypes dataType;
	/**
	 * One of the AnnotationData subtype constants (NO_SUBTYPE, CLASS_SUBTYPE, ENUM_SUBTYPE),
	 * saying how a string value is written back into source.
	 */
	public int subType;

	
	public AnnotationAttribute(String attrName, String attrValue)
	{
		this(attrName, attrValue, AttributeDataTypes.STRING_TYPE);
	}
	
	public AnnotationAttribute(String attrName, String attrValue, AttributeDataTypes dataType)
	{	
		// Tag name defaults to the attribute name, so only attributes whose tag differs need the
		// five-argument constructor.
		this(attrName, attrName, attrValue, dataType, AnnotationData.NO_SUBTYPE);
	}
	
	public AnnotationAttribute( String attrName, String tagName, String attrValue, AttributeDataTypes dataType, int subType)
	{
		this.attrName = attrName;
		this.tagName = tagName;
		this.attrValue = attrValue;
		this.dataType = dataType;
		this.subType = subType;
	}
	
	/**
	 * Shallow copy: the strings and enum are shared, which is harmless since they are immutable.
	 */
	public AnnotationAttribute(AnnotationAttribute another)
	{
		this.attrName = another.attrName;
		this.tagName = another.tagName;
		this.attrValue = another.attrValue;
		this.dataType = another.dataType;
		this.subType = another.subType;
	}
}
