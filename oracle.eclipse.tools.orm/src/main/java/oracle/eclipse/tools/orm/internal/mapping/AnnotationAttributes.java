package oracle.eclipse.tools.orm.internal.mapping;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of an annotation, kept by attribute name. Setting an attribute replaces any
 * earlier one of the same name.
 */
public class AnnotationAttributes
{
    /**
     * Insertion order is kept. Replacing an attribute of the same name keeps its first position.
     */
    private Map mAttributes = new LinkedHashMap();

    public AnnotationAttributes()
    {
    }


    /**
     * Copies each attribute, so that changing the copy leaves the original as it was.
     */
    public AnnotationAttributes(AnnotationAttributes another)
    {
        for( Iterator iter = another.mAttributes.values().iterator(); iter.hasNext(); )
        {
            this.setAnnotationAttribute( new AnnotationAttribute( (AnnotationAttribute) iter.next() ) );
        }
    }


    public void setAnnotationAttribute(AnnotationAttribute attr)
    {
        // The key comes from the attribute itself, so two attributes with equal names cannot both
        // be kept.
        mAttributes.put( attr.attrName, attr );
    }


    public AnnotationAttribute getAnnotationAttribute(String attrName)
    {
        return (AnnotationAttribute) mAttributes.get( attrName );
    }
}
