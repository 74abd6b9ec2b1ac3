/*
 * Holds the attribute values of a column-style annotation as name/value pairs in the inherited
 * AnnotationAttributes store, with typed accessors over that store. Each setter wraps its value as
 * a string in a new AnnotationAttribute and passes it to setAnnotationAttribute. Each getter looks
 * the attribute up by the same literal name and converts the string back. Boolean and numeric
 * setters tag the attribute with a data type, while the name, referenced column and table setters
 * use the two-argument form. The isSet methods let callers tell an absent attribute from one whose
 * converted value equals what a getter returns when it is absent.
 */
package oracle.eclipse.tools.orm.internal.mapping;

import java.text.NumberFormat;
import java.text.ParseException;

public class ColumnAttributes extends AnnotationAttributes
{
    public ColumnAttributes()
    {
        super();
    }


    /**
     * Passes the other instance to the inherited copy constructor, which decides what is carried
     * over.
     */
    public ColumnAttributes(ColumnAttributes another)
    {
        super(another);
    }


    public void setName(String name)
    {
        // The literal "name" is the lookup key shared with getName, so both literals must stay
        // identical or the getter will never find what the setter stored.
        AnnotationAttribute attr = new AnnotationAttribute("name", name);
        this.setAnnotationAttribute(attr);
    }

    public String getName()
    {
        String name = null;
        // Left null when no name attribute has been set, so callers get null rather than an empty
        // string for an unset name.
        AnnotationAttribute attr = this.getAnnotationAttribute("name");
        
        if( attr != null )
        {
            name = attr.attrValue;
        }
        
        return name;
    }

    public void setReferencedColumnName(String referencedColumnName)
    {
        AnnotationAttribute attr = new AnnotationAttribute("referencedColumnName", referencedColumnName);
        this.setAnnotationAttribute(attr);
    }

    public String getReferencedColumnName()
    {
        String refColName = null;
        AnnotationAttribute attr = this.getAnnotationAttribute("referencedColumnName");
        
        if( attr != null )
        {
            refColName = attr.attrValue;
        }
        
        return refColName;
    }
    
    
    public void setUnique(boolean unique)
    {
        // The boolean is stored as the text true or false, which isUnique later compares against.
        AnnotationAttribute attr =
            new AnnotationAttribute("unique", unique? "true":"false", AnnotationAttribute.AttributeDataTypes.BOOLEAN_TYPE);
        this.setAnnotationAttribute(attr);
    }

    public boolean isSetUnique()
    {
        // This is only a presence check: an attribute stored as false still counts as set, which
        // is how callers tell an explicit false from an unset value.
        if ( this.getAnnotationAttribute("unique") != null )
            return true;
        
        return false;
    }

    public boolean isUnique()
    {
        boolean isUnique = false;
        AnnotationAttribute attr = this.getAnnotationAttribute("unique");

        // Only the exact string true yields true. A missing attribute, the text false, or other
        // text such as TRUE (equals is case-sensitive) all give false.
        if( attr != null )
            isUnique = attr.attrValue.equals("true");

        return isUnique;
    }
    
    public void setNullable(boolean nullable)
    {
        AnnotationAttribute attr =
            new AnnotationAttribute("nullable", nullable? "true":"false", AnnotationAttribute.AttributeDataTypes.BOOLEAN_TYPE);
        this.setAnnotationAttribute(attr);
    }


    public boolean isSetNullable()
    {
        if ( this.getAnnotationAttribute("nullable") != null )
            return true;
        
        return false;
    }
    
    /**
     * Follows the same rule as isUnique: absent reads as false, so a caller that must tell the
     * default from an explicit false has to ask isSetNullable first.
     */
    public boolean isNullable()
    {
        boolean isNullable = false;
        AnnotationAttribute attr = this.getAnnotationAttribute("nullable");

        if( attr != null )
            isNullable = attr.attrValue.equals("true");

        return isNullable;
    }

    public void setInsertable(boolean insertable)
    {
        AnnotationAttribute attr =
            new AnnotationAttribute("insertable", insertable? "true":"false", AnnotationAttribute.AttributeDataTypes.BOOLEAN_TYPE);
        this.setAnnotationAttribute(attr);
    }

    public boolean isSetInsertable()
    {
        if ( this.getAnnotationAttribute("insertable") != null )
            return true;
        
        return false;
    }
    
    public boolean isInsertable()
    {
        boolean isInsertable = false;
        AnnotationAttribute attr = this.getAnnotationAttribute("insertable");

        if( attr != null )
            isInsertable = attr.attrValue.equals("true");

        return isInsertable;
    }

    public void setUpdatable(boolean updatable)
    {
        AnnotationAttribute attr =
            new AnnotationAttribute("updatable", updatable? "true":"false", AnnotationAttribute.AttributeDataTypes.BOOLEAN_TYPE);
        this.setAnnotationAttribute(attr);
    }

    public boolean isSetUpdatable()
    {
        if ( this.getAnnotationAttribute("updatable") != null )
            return true;
        
        return false;
    }

    public boolean isUpdatable()
    {
        boolean isUpdatable = false;
        AnnotationAttribute attr = this.getAnnotationAttribute("updatable");

        if( attr != null )
            isUpdatable = attr.attrValue.equals("true");

        return isUpdatable;
    }

    public void setColumnDefinition(String columnDefinition)
    {
        // Unlike the name, referenced column and table setters, this one tags the value with
        // STRING_TYPE explicitly.
        AnnotationAttribute attr = 
            new AnnotationAttribute("columnDefinition", columnDefinition, AnnotationAttribute.AttributeDataTypes.STRING_TYPE); 
        this.setAnnotationAttribute(attr);
    }
    
    public String getColumnDefinition()
    {
        String colDef = null;
        AnnotationAttribute attr = this.getAnnotationAttribute("columnDefinition");
        
        if( attr != null )
        {
            colDef = attr.attrValue;
        }
        
        return colDef;
    }
    
    public void setTable(String table)
    {
        AnnotationAttribute attr = new AnnotationAttribute("table", table);
        this.setAnnotationAttribute(attr);
    }
    
    public String getTable()
    {
        String table = null;
        AnnotationAttribute attr = this.getAnnotationAttribute("table");        

        if( attr != null )
        {
            table = attr.attrValue;
        }
        
        return table;
    }
    
    public void setLength(int length)
    {
        AnnotationAttribute attr =
            new AnnotationAttribute("length", String.valueOf(length), AnnotationAttribute.AttributeDataTypes.NUMERIC_TYPE);
        this.setAnnotationAttribute(attr);
    }


    /**
     * The text is not checked here. getLength later turns a value it cannot parse into 0.
     */
    public void setLength(String lengthStr)
    {
        AnnotationAttribute attr =
            new AnnotationAttribute("length", lengthStr, AnnotationAttribute.AttributeDataTypes.NUMERIC_TYPE);
        this.setAnnotationAttribute(attr);
    }

    
    public boolean isSetLength()
    {
        if ( this.getAnnotationAttribute("length") != null )
            return true;
        
        return false;
    }
    
    public int getLength()
    {
        int length = 0;
        AnnotationAttribute attr = this.getAnnotationAttribute("length");        

        if( attr != null )
        {
            try
            {
                // NumberFormat for the default locale parses the leading number of the text. For
                // example, "255" gives 255, "12px" gives 12, and "10.5" becomes 10 through
                // intValue. Text with no leading number throws ParseException, which is swallowed,
                // so length stays 0.
                Number number = NumberFormat.getNumberInstance().parse(attr.attrValue);
                length = number.intValue();
            }
            catch (ParseException e)
            {
            }
        }
        
        // 0 comes back both when the attribute is absent and when it cannot be parsed, so only
        // isSetLength tells these apart from an explicit 0.
        return length;
    }


    public void setPrecision(int precision)
    {
        AnnotationAttribute attr =
            new AnnotationAttribute("precision", String.valueOf(precision), AnnotationAttribute.AttributeDataTypes.NUMERIC_TYPE);
        this.setAnnotationAttribute(attr);
    }


    public void setPrecision(String precisionStr)
    {
        AnnotationAttribute attr =
            new AnnotationAttribute("precision", precisionStr, AnnotationAttribute.AttributeDataTypes.NUMERIC_TYPE);
        this.setAnnotationAttribute(attr);
    }

    
    public boolean isSetPrecision()
    {
        if ( this.getAnnotationAttribute("precision") != null )
            return true;
        
        return false;
    }    


    public int getPrecision()
    {
        int precision = 0;
        AnnotationAttribute attr = this.getAnnotationAttribute("precision");        

        if( attr != null )
        {
            try
            {
                // Parses the same way as getLength. For example, "12" gives 12 and "abc" leaves
                // precision at 0.
                Number number = NumberFormat.getNumberInstance().parse(attr.attrValue);
                precision = number.intValue();
            }
            catch (ParseException e)
            {
            }
        }
        
        return precision;
    }
    
    /**
     * String.valueOf keeps the sign, so -2 is stored as "-2" and getScale parses it back to -2.
     */
    public void setScale(int scale)
    {
        AnnotationAttribute attr =
            new AnnotationAttribute("scale", String.valueOf(scale), AnnotationAttribute.AttributeDataTypes.NUMERIC_TYPE);
        this.setAnnotationAttribute(attr);
    }


    public void setScale(String scaleStr)
    {
        AnnotationAttribute attr =
            new AnnotationAttribute("scale", scaleStr, AnnotationAttribute.AttributeDataTypes.NUMERIC_TYPE);

        this.setAnnotationAttribute(attr);
    }
    
    public boolean isSetScale()
    {
        if ( this.getAnnotationAttribute("scale") != null )
            return true;
        
        return false;
    }
    
    public int getScale()
    {
        int scale = 0;
        AnnotationAttribute attr = this.getAnnotationAttribute("scale");        

        if( attr != null )
        {
            try
            {
                // Parses the same way as getLength. For example, "2.9" gives 2 after intValue
                // truncation, and an unparsable value leaves scale at 0.
                Number number = NumberFormat.getNumberInstance().parse(attr.attrValue);
                scale = number.intValue();
            }
            catch (ParseException e)
            {
            }
        }
        
        return scale;
    }

}
