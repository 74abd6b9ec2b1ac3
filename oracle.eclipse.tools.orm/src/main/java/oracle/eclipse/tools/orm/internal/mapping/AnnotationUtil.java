package oracle.eclipse.tools.orm.internal.mapping;

/**
 *  Utility methods for keeping annotations in sync with tags 
 */
public class AnnotationUtil
{
    //
    // Creates the annotation when the tag is set and the annotation is missing,
    // deletes it when the tag is null.
    //
    public static AnnotationData syncTypeAnnotation(String annotationName, Object tag, ClassAnnotations annotations ) 
    {
        // Any non-null tag means the annotation must exist, and a null tag means it must not. The
        // tag's value is not read here.
        AnnotationData ad = annotations.getTypeAnnotation(annotationName);
           
        if( tag != null )
        {
            // An existing annotation is reused as is, so its current members are kept.
            if (ad == null) ad = annotations.newTypeAnnotation(annotationName);
        } else {
            if (ad != null) {
                annotations.deleteAnnotation(ad);
                ad = null;
            }
        }
        
        // Null once the tag is null, so callers must check before setting members.
        return ad;
    }
    
    public static AnnotationData syncClassMemberAnnotation(String methName, String fieldName, String annotationName,
                                               Object tag, ClassAnnotations annotations)
    {
        // Same rule as syncTypeAnnotation, but for an annotation on a method or field member.
        AnnotationData ad = annotations.getClassMemberAnnotation(methName, fieldName, annotationName);
           
        if( tag != null )
        {
            if (ad == null) ad = annotations.newClassMemberAnnotation(methName, fieldName, annotationName);
        } else {
            if (ad != null) {
                annotations.deleteAnnotation(ad);
                ad = null;
            }
        }
        
        return ad;
    }
}
