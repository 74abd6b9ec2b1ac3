package oracle.eclipse.tools.orm.internal.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataType
{
	/**
	 * A named, typed field of a data type.
	 */
	public static class Field
	{
		/**
		 * @get {getName()}
		 */
		private String mName;

		/**
		 * @get {getType()}
		 */
		private DataType mType;

		private byte mFlags;

		private static final byte INHERITED = 0x1;

		/**
		 * @param name
		 * @param type
		 * @category constructor
		 * @optional
		 */
		public Field(String name, DataType type)
		{
			// A null name becomes an empty string, so getField() can call equals() on every field
			// name without a null check.
			if (name == null)
				name = ""; //$NON-NLS-1$
			mName = name;
			mType = type;
		}

		/**
		 * @optional
		 */
		public boolean isInherited()
		{
			return (mFlags & INHERITED) != 0;
		}

		/**
		 * Only bit 0x1 of mFlags is used. Setting or clearing it leaves any other bits untouched.
		 */
		public void setInherited(boolean b)
		{
			if (b)
				mFlags |= INHERITED;
			else
				mFlags &= ~INHERITED;
		}

		/**
		 * @return
		 * @category get
		 */
		public String getName()
		{
			return mName;
		}

		/**
		 * @return
		 * @category get
		 */
		public DataType getType()
		{
			return mType;
		}

		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString()
		{
			return mName;
		}

		/**
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object obj)
		{
			if (!(obj instanceof Field))
				return false;

			Field thatField = (Field)obj;

			// Field names and types are compared, but the inherited flag is not.
			if (ObjectUtil.equalObjects(getName(), thatField.getName()) && ObjectUtil.equalObjects(getType(), thatField.getType()))
				return true;

			return false;
		}
	}

	public static interface DisplayFilter
	{
		/**
		 * Return TRUE if the field is to be shown in the display.
		 * 
		 * @param field
		 * @return
		 */
		boolean acceptField(Field field);
	}

	/**
	 * @get {getName()}
	 */
	private String mName;

	/**
	 * @label fields
	 */
	private List mFields;

	private DisplayFilter mDisplayFilter;

	/**
	 * @get {getComponentType()}
	 */
	private DataType mComponentType;

	/*
	 * Flags
	 */

	private short mFlags;

	private static final short ARRAY_TYPE = 0x1;

	private static final short ENUMERABLE_TYPE = 0x2;

	private static final short UNKNOWN_FIELDS = 0x4;

	private static final short UNKNOWN_TYPE = 0x8;

	private static final short NUMERIC_TYPE = 0x10;

	private static final short BOOLEAN_TYPE = 0x20;

	private static final short STRING_TYPE = 0x40;

	private static final short DATE_TYPE = 0x80;

	/**
	 * Controls if this type has been loaded. Loading is a lazy process and is
	 * generally done on demand.
	 */
	private static final short LOADED = 0x100;

	/**
	 * The class information from the user's project has been loaded and
	 * associated.
	 */
	private static final short CLASS_ASSOCIATED = 0x200;

	/**
	 * This is an dynamic type which inherits all fields. Examples would be
	 * String which would use the object methods ("toString"), or arrays since
	 * they inherit fields of java.lang.Object.
	 */
	private static final short INHERIT = 0x400;

	/**
	 * The properties of this type are used to define fields (e.g., DynaBeans,
	 * Maps). In other words, the inheritance flag should use the "superclass"
	 * field.
	 */
	private static final short PROP_ACCESS = 0x800;

	/**
	 * The field information defined by this type is not immutable and does not
	 * follow the normal rules for types.
	 */
	private static final short SYNTHETIC = 0x1000;
	
	// flags cleared when the type is marked as not loaded
	private static final short LOAD_TYPE_FLAGS = ENUMERABLE_TYPE | UNKNOWN_TYPE;

	/*
	 * Singletons
	 */
	private static final DataType UNSPECIFIED = new DataType("?unknown?", UNKNOWN_TYPE); //$NON-NLS-1$

	private static String MAP_ENTRY = "java.util.Map.Entry"; //$NON-NLS-1$

	/**
	 * @param typeName
	 * @category constructor
	 */
	public DataType(String typeName)
	{
		// The value, boolean and string kinds are fixed by the name at construction. Primitive and
		// wrapper names such as "int" and "java.lang.Integer" both count as numeric. An
		// unrecognised name gets no kind flags.
		this(typeName, computeTypeFlags(typeName));
	}

	/**
	 * @param typeName
	 * @category constructor
	 */
	private DataType(String typeName, short flags)
	{
		mName = typeName;

		// Every type starts out loaded, inheriting and using property access, so checkLoad() does
		// nothing until setLoaded(false) clears LOADED. Callers that need setInherit() must clear
		// LOADED first, or its assert fails.
		mFlags = (short)(flags | LOADED | INHERIT | PROP_ACCESS);
	}

	private static short computeTypeFlags(String type)
	{
		short flags = 0;
		// Throws NullPointerException for a null type name, since the name is compared with
		// equals().
		if (type.equals(String.class.getName()))
		{
			flags |= STRING_TYPE;
		}
		else if (type.equals(Boolean.class.getName()) || type.equals(Boolean.TYPE.getName()))
		{
			flags |= BOOLEAN_TYPE;
		}
		else if (type.equals(Integer.class.getName()) || type.equals(Integer.TYPE.getName()) || type.equals(Float.class.getName()) || type.equals(Float.TYPE.getName()) || type.equals(Double.class.getName()) || type.equals(Double.TYPE.getName()) || type.equals(Short.class.getName()) || type.equals(Short.TYPE.getName()) || type.equals(Long.class.getName()) || type.equals(Long.TYPE.getName()) || type.equals(Byte.class.getName()) || type.equals(Byte.TYPE.getName()) || type.equals(Number.class.getName()))
		{
			flags |= NUMERIC_TYPE;
		}
		return flags;
	}

	/**
	 * Return the name for this type. At a bare minimum, a type name is
	 * required.
	 * 
	 * @return
	 * @category get
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * 
	 * @param filter
	 */
	public void setDisplayFilter(DisplayFilter filter)
	{
		mDisplayFilter = filter;
	}

	/**
	 * Return true if this is a numeric type.
	 * 
	 * @optional
	 */
	public boolean isNumeric()
	{
		return (mFlags & NUMERIC_TYPE) != 0;
	}

	/**
	 * Return true if this is a boolean type.
	 * 
	 * @optional
	 */
	public boolean isBoolean()
	{
		return (mFlags & BOOLEAN_TYPE) != 0;
	}

	/**
	 * Return true if this is a string type.
	 * 
	 * @optional
	 */
	public boolean isString()
	{
		return (mFlags & STRING_TYPE) != 0;
	}

	/**
	 * Calling this method may trigger a load.
	 */
	public boolean isDate()
	{
		checkLoad();
		return (mFlags & DATE_TYPE) != 0;
	}

	public void setDate()
	{
		mFlags |= DATE_TYPE;
	}

	public boolean isArray()
	{
		return (mFlags & ARRAY_TYPE) != 0;
	}

	public void setArray(DataType componentType)
	{
		assert (componentType != null);
		mFlags |= ARRAY_TYPE;
		mComponentType = componentType;
	}

	/**
	 * Return the component type for an array or enumeration. Null means the
	 * component type is unspecified.
	 * 
	 * @return
	 * @category get
	 */
	public DataType getComponentType()
	{
		checkLoad();
		return mComponentType;
	}
	
	public boolean isEnumerable()	
	{
		checkLoad();
		return ((mFlags & (ARRAY_TYPE | ENUMERABLE_TYPE)) != 0);
	}

	public void setEnumerable(DataType componentType)
	{
		mFlags |= ENUMERABLE_TYPE;
		mComponentType = componentType;
	}

	public boolean isUnknownFields()
	{
		checkLoad();
		return (mFlags & UNKNOWN_FIELDS) != 0;
	}

	public void setUnknownFields()
	{
		mFlags |= UNKNOWN_FIELDS;
	}

	public boolean isUnknown()
	{
		checkLoad();
		return (mFlags & UNKNOWN_TYPE) != 0;
	}

	/**
	 * Mark this type as unknown.
	 */
	public void setUnknown()
	{
		mFlags |= UNKNOWN_TYPE;
	}

	public boolean isUnspecified()
	{
		if (this == UNSPECIFIED)
			return true;

		return false;
	}

	public static DataType getUnspecifiedType()
	{
		return UNSPECIFIED;
	}

	/**
	 * Associate with the run-time class. Some data type attributes are
	 * determined by the class.
	 * 
	 * @param c
	 * @param genericsComponentType
	 */
	public void associateClass(Class c, DataType genericsComponentType)
	{
		// associate with a class only once
		if ((mFlags & CLASS_ASSOCIATED) != 0)
			return;

		mFlags |= CLASS_ASSOCIATED;

		// Array types get no flags here. The caller is expected to use setArray().
		if (c.isArray())
		{
			// leave handling to caller
		}
		else
		{
			/*
			 * CHECK FOR MAP TYPES
			 */

			if (Map.class.isAssignableFrom(c))
			{
				setUnknownFields();
			}

			/*
			 * SPECIAL TYPES defined by java.util
			 */

			else if (TypeUtil.isEnumerableClass(c))
			{
				setEnumerable(genericsComponentType);
			}
			else if (Date.class.isAssignableFrom(c))
			{
				setDate();
			}
			/*
			 * See if a DynaBean
			 */
			else
			{
				Class [] interfaces = c.getInterfaces();
				for (int i = 0; i < interfaces.length; i++) 
				{
					Class intF = interfaces[i];
					// The DynaBean interface is matched by name, so the beanutils library is not
					// needed at run time. Only interfaces declared directly on c are checked, not
					// those of its superclasses.
					if (intF.getName().equals("org.apache.commons.beanutils.DynaBean")) //$NON-NLS-1$
					{
						setUnknownFields();
						return;
					}
				}
			}
		}
	}

	public boolean isLoaded()
	{
		return (mFlags & LOADED) != 0;
	}

	public void setLoaded(boolean loaded)
	{
		if (loaded)
		{
			mFlags |= LOADED;
		}
		else
		{
			mFlags &= ~LOADED;
			// Besides LOADED, only ENUMERABLE_TYPE and UNKNOWN_TYPE are cleared here. ARRAY, DATE,
			// UNKNOWN_FIELDS, CLASS_ASSOCIATED and the component type survive the reset, and
			// because CLASS_ASSOCIATED stays set, associateClass() will not run again for this
			// instance.
			mFlags &= ~LOAD_TYPE_FLAGS;
			// Dropping the list means a later getFields() returns the shared empty list until
			// addField() builds a new one.
			mFields = null;
		}
	}

	public boolean isSynthetic()
	{
		return (mFlags & SYNTHETIC) != 0;
	}

	public void setSynthetic(boolean synthetic)
	{
		if (synthetic)
		{
			mFlags |= SYNTHETIC;
		}
		else
		{
			mFlags &= ~SYNTHETIC;
		}
	}

	public boolean isInherit()
	{
		return (mFlags & INHERIT) != 0;
	}

	public void setInherit(boolean inherit)
	{
		assert (!isLoaded());
		if (inherit)
		{
			mFlags |= INHERIT;
		}
		else
		{
			mFlags &= ~INHERIT;
		}
	}

	public boolean isPropertyAccess()
	{
		return (mFlags & PROP_ACCESS) != 0;
	}

	public void setPropertyAccess(boolean pa)
	{
		if (pa)
		{
			mFlags |= PROP_ACCESS;
		}
		else
		{
			mFlags &= ~PROP_ACCESS;
		}
	}

	public boolean mightHaveFields()
	{
		// A type that has not been loaded is assumed to have fields. Once it is loaded, the field
		// list decides, and calling getFields() marks the type as loaded.
		return isLoaded() ? !getFields().isEmpty() : true;
	}
	
	/**
	 * Return the list of fields for this data type.
	 * 
	 * @return
	 * @category get
	 * @collectionType oracle.eclipse.tools.orm.internal.util.DataType$Field
	 */
	public List getFields()
	{
		checkLoad();
		// The shared Collections.EMPTY_LIST is immutable. Callers must add fields through
		// addField(), never through this list.
		return mFields == null ? Collections.EMPTY_LIST : mFields;
	}
	
	/**
	 * Return the list of fields for display. When a display filter is set,
	 * a new list is returned with the unwanted fields filtered out.
	 * 
	 * @return
	 * @category get
	 * @collectionType oracle.eclipse.tools.orm.internal.util.DataType$Field
	 */
	public List getDisplayFields()
	{
		List fields = getFields();
		if (mDisplayFilter != null)
		{
			// The copy keeps the filter from removing entries from the type's own field list.
			fields = new ArrayList(fields);
			for (Iterator iter = fields.iterator(); iter.hasNext();)
			{

				Field field = (Field)iter.next();
				if (!mDisplayFilter.acceptField(field))
				{
					iter.remove();
				}
			}
		}
		return fields;
	}

	/**
	 * Interface for creating fields. This method won't filter the fields.
	 * 
	 * @param field
	 */
	public void addField(Field field)
	{
		if (mFields == null)
			mFields = new ArrayList();

		mFields.add(field);
	}

	public Field getField(String fieldName)
	{
		List fields = getFields();
		int n = fields.size();
		for (int i = 0; i < n; i++)
		{
			Field field = (Field)fields.get(i);
			// The first field with this name wins. Duplicate names added through addField() are
			// never reached by this lookup.
			if (field.getName().equals(fieldName))
				return field;
		}

		return null;
	}

	public String getDisplayName(boolean abbreviated)
	{
		String displayName;

		if (isArray())
		{
			// An array always has a component type once setArray() has run, since setArray()
			// asserts it is non-null.
			displayName = getComponentType().getDisplayName(abbreviated) + " []"; //$NON-NLS-1$
		}
		else
		{
			// AST type's name has a '$' in it, but we want it to have a '.'
			displayName = abbreviated ? ObjectUtil.getClassName(getName()) : getName();
			// Map types get UNKNOWN_FIELDS in associateClass(), so they never show a component
			// suffix. For example, a List of Foo displays as "List<Foo>" when abbreviated.
			if (isEnumerable() && getComponentType() != null && !isUnknownFields())
			{
				// Show the "<component type>"
				displayName += '<' + getComponentType().getDisplayName(abbreviated) + '>';
			}
		}
		// This runs after the component suffix is added, so nested names such as Outer$Inner are
		// converted inside the brackets as well.
		displayName = displayName.replace('$', '.');
		return displayName;
	}

	/**
	 * Check if the named type is this type or one of its field types.
	 * 
	 * @param typeName
	 * @return
	 */
	public boolean dependsOn(String typeName)
	{
		if (typeName.equals(mName))
		{
			return true;
		}
		List fields = getFields();
		for (int i = 0, count = fields.size(); i < count; i++)
		{
			Field field = (Field)fields.get(i);
			// This assumes every field has a non-null type, since getName() is called on it.
			if (typeName.equals(field.getType().getName()))
				return true;
		}
		return false;
	}

	/**
	 * Returns the name of the type that is significant in dependency analysis.
	 * Some types are not significant, such as primitive types. Certain
	 * collection types are also not interesting such as enumerations.
	 * 
	 */
	public String getDependencyTypeName()
	{
		// For arrays and enumerables, the element type drives dependencies. For example, a List
		// with component type String yields null, because String is not significant.
		DataType dt = this;

		// use the component type when there is one
		if (getComponentType() != null)
			dt = getComponentType();

		if (dt.isUnspecified() || dt.isBoolean() || dt.isNumeric() || dt.isString())
			return null;

		return dt.getName();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return getName();
	}

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DataType))
			return false;

		DataType thatType = (DataType)obj;
		boolean equals = ObjectUtil.equalObjects(getName(), thatType.getName()) && ObjectUtil.equalObjects(getComponentType(), thatType.getComponentType());
		// Synthetic types do not follow the normal type rules, so when either of two types with the
		// same name is synthetic they are equal only when their field lists match too. hashCode()
		// still ignores fields, which keeps it consistent with this.
		if (equals && (isSynthetic() || thatType.isSynthetic()))
		{
			equals = getFields().equals(thatType.getFields());
		}

		return equals;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// The hash sums the name and component hashes, mirroring equals() above. A null name
		// contributes 0.
		int hash = 0;
		String name = getName();
		if (name != null)
			hash += name.hashCode();

		DataType componentType = getComponentType();
		if (componentType != null)
			hash += componentType.hashCode();

		return hash;
	}

	/**
	 * Loading only sets the LOADED bit. No fields or flags are computed here, so a reset type
	 * stays empty until fields are added again.
	 */
	private void checkLoad()
	{
		if (!isLoaded())
		{
			setLoaded(true);
		}
	}
}
