/*
 * Holds the fully qualified javax.persistence annotation names as constants and builds two sets
 * from them. One set lists the annotations that may appear on a field or accessor, and the other
 * lists the annotations that fix what kind of property a member is. Each call builds and returns a
 * new HashSet, so a caller can change its result without affecting later calls.
 */
package oracle.eclipse.tools.orm.internal.mapping;

import java.util.HashSet;
import java.util.Set;

/**
 * Fully qualified names of the JPA annotations
 */
class AnnotationNames
{
    public final static String BASIC_ANNOTATION  =          "javax.persistence.Basic";
    public final static String COLUMN_ANNOTATION =          "javax.persistence.Column";
    public final static String EMBEDDED_ANNOTATION =        "javax.persistence.Embedded";
    public final static String EMBEDDED_ID_ANNOTATION =     "javax.persistence.EmbeddedId";
    /**
     * Entity, Table, NamedQuery and NamedQueries are in neither set. Transient is only in the
     * property kind set.
     */
    public final static String ENTITY_ANNOTATION =          "javax.persistence.Entity";
    public final static String GENERATED_VALUE_ANNOTATION = "javax.persistence.GeneratedValue";
    public final static String ID_ANNOTATION =              "javax.persistence.Id";
    public final static String JOIN_COLUMN_ANNOTATION  =    "javax.persistence.JoinColumn";
    public final static String JOIN_COLUMNS_ANNOTATION =    "javax.persistence.JoinColumns";
    public final static String JOIN_TABLE_ANNOTATION =      "javax.persistence.JoinTable";
    public final static String LOB_ANNOTATION =             "javax.persistence.Lob";
    public final static String MANY_TO_MANY_ANNOTATION =    "javax.persistence.ManyToMany";
    public final static String MANY_TO_ONE_ANNOTATION =     "javax.persistence.ManyToOne";
    public final static String MAP_KEY_ANNOTATION =         "javax.persistence.MapKey";
    public final static String ONE_TO_MANY_ANNOTATION =     "javax.persistence.OneToMany";
    public final static String ONE_TO_ONE_ANNOTATION =      "javax.persistence.OneToOne";
    public final static String PK_JOIN_COLUMN_ANNOTATION =  "javax.persistence.PrimaryKeyJoinColumn";
    public final static String PK_JOIN_COLUMN_ANNOTATIONS = "javax.persistence.PrimaryKeyJoinColumns";
    public final static String ORDER_BY_ANNOTATION =        "javax.persistence.OrderBy";
    public final static String NAMED_QUERY_ANNOTATION =     "javax.persistence.NamedQuery";
    public final static String NAMED_QUERIES_ANNOTATION =   "javax.persistence.NamedQueries";
    public final static String TABLE_ANNOTATION =           "javax.persistence.Table";
    public final static String TEMPORAL_ANNOTATION =        "javax.persistence.Temporal";
    public final static String TRANSIENT_ANNOTATION =       "javax.persistence.Transient";
    public final static String VERSION_ANNOTATION =         "javax.persistence.Version";
    
    
    /**
     * Adds twenty of the twenty-five constants, leaving out Entity, NamedQuery, NamedQueries,
     * Table and Transient.
     */
    public static Set getClassMemberAnnotationNames()
    {
        Set names = new HashSet();

        names.add(BASIC_ANNOTATION); 
        names.add(EMBEDDED_ANNOTATION); 
        names.add(EMBEDDED_ID_ANNOTATION);
        names.add(GENERATED_VALUE_ANNOTATION); 
        names.add(ID_ANNOTATION);
        names.add(LOB_ANNOTATION); 
        names.add(MANY_TO_MANY_ANNOTATION); 
        names.add(MANY_TO_ONE_ANNOTATION); 
        names.add(ONE_TO_MANY_ANNOTATION); 
        names.add(ONE_TO_ONE_ANNOTATION); 
        names.add(VERSION_ANNOTATION); 
        names.add(COLUMN_ANNOTATION);
        names.add(MAP_KEY_ANNOTATION); 
        names.add(ORDER_BY_ANNOTATION);
        names.add(JOIN_TABLE_ANNOTATION); 
        names.add(JOIN_COLUMN_ANNOTATION);
        names.add(JOIN_COLUMNS_ANNOTATION);
        names.add(PK_JOIN_COLUMN_ANNOTATION);
        names.add(PK_JOIN_COLUMN_ANNOTATIONS);
        names.add(TEMPORAL_ANNOTATION);
        
        return names;
    }
    
    /*
     * Names of the annotations that define the kind of a property, without
     * the given one (if not null)
     */
    public static Set getPropTypeAnnotationNames(String except)
    {
        // Adds twelve names: Transient plus the relationship, id, version, embedding, Basic, Lob
        // and Temporal annotations. Column, GeneratedValue, the join column, join table, MapKey
        // and OrderBy names are not included.
        Set names = new HashSet(); 
        
        names.add(TRANSIENT_ANNOTATION); 
        names.add(BASIC_ANNOTATION);
        names.add(EMBEDDED_ANNOTATION); 
        names.add(EMBEDDED_ID_ANNOTATION);
        names.add(ID_ANNOTATION);
        names.add(LOB_ANNOTATION); 
        names.add(MANY_TO_MANY_ANNOTATION); 
        names.add(MANY_TO_ONE_ANNOTATION); 
        names.add(ONE_TO_MANY_ANNOTATION); 
        names.add(ONE_TO_ONE_ANNOTATION); 
        names.add(TEMPORAL_ANNOTATION);
        names.add(VERSION_ANNOTATION);
        
        // Removing a name that is not in the set does nothing. Passing ID_ANNOTATION, for example,
        // leaves eleven names.
        if (except != null) names.remove(except);
        
        return names;
    }
}
