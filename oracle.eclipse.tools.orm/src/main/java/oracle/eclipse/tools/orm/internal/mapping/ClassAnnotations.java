package oracle.eclipse.tools.orm.internal.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.orm.internal.util.EclipseTypeUtil;
import oracle.eclipse.tools.orm.internal.util.ObjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * An ORM mapping works by generating and later parsing Java annotations (JPA,
 * EclipseLink, ...). This class is responsible for parsing the annotations in
 * a class.
 */
public class ClassAnnotations
{
    /** The annotations on the type, in the order they appear in the source. */
    private List          mTypeAnnotations = new ArrayList();

    /**
     * Map from getter name to a list of AnnotationData. Each list contains the
     * method annotations of the respective getter, in their corresponding
     * order in the source.
     */
    private Map           mMethodAnnotations = new HashMap();

    /**
     * Map from field name to a list of AnnotationData. Each list contains the
     * field annotations, in their corresponding order in the source.
     */
    private Map           mFieldAnnotations = new HashMap();

    /** The project of the type whose annotations we are getting (mType). */
    private IJavaProject    mJavaProject;

    /**
     * The type whose annotations this objects represents.
     */
    private IType           mType;

    /** The JDT parsed compilation unit. */
    private CompilationUnit mCompilationUnitNode;

    /** The JDT compilation unit of mType */
    private ICompilationUnit mCompilationUnit;

    /**
     * Constructs an object that represents the annotations of a class.
     * If the class already has annotations, the object is initialized with them.
     * You navigate through the annotations of a class using the getXXX
     * methods.
     * Annotations are identified by their fully qualified name and the member
     * name (getter/field) where they appear, if any.
     *
     * @param qualifiedName Qualified name of the class whose annotations are represented
     * @param project The project of the class
     */
    public ClassAnnotations( final String qualifiedName, final IProject project ) throws Exception
    {
        // The project is wrapped as a Java project so that the type can be looked up by its
        // qualified name and its source parsed.
        mJavaProject = JavaCore.create( project );

        mType = mJavaProject.findType( qualifiedName );

        // A type with no match in the project cannot be mapped, so construction fails instead of
        // leaving a half-built object.
        if( mType == null )
        {
            throw new Exception( "The class " + qualifiedName + " does not exist." );
        }

        mCompilationUnit = mType.getCompilationUnit();

        // Binary types found in jars have no compilation unit, and annotations can only be read
        // from and written to source.
        if( mCompilationUnit == null )
        {
            throw new Exception( "The source code for " + qualifiedName + " does not exist." );
        }

        // Bindings are resolved so that annotation names in the tree can later be matched by their
        // fully qualified names rather than by the simple names written in the source.
        ASTParser parser = ASTParser.newParser( AST.JLS3 );
        parser.setSource( mCompilationUnit );
        parser.setResolveBindings( true );

        // No progress monitor is passed. The resulting tree is kept and later edited in place by
        // the new and delete methods.
        mCompilationUnitNode = (CompilationUnit) parser.createAST( null );
        mCompilationUnitNode.accept( new ASTVisitor()
        {
            /**
             * Called by the AST traversal engine to determine if the subtree
             * of a type declaration should be traversed.
             *
             * @param td A type in the compilation unit
             * @return true only for the type whose annotations are collected
             */
            @Override
            public boolean visit( TypeDeclaration td )
            {
                // Only the simple name is compared, so a nested or secondary type with the same
                // simple name in this unit would be visited as well.
                String className = ObjectUtil.getClassName( qualifiedName );

                // Returning false skips the whole subtree of every other type, so annotations on
                // other top-level types in the same file are never collected.
                return td.getName().getIdentifier().equals( className );
            }

            @Override
            public boolean visit( final MarkerAnnotation node )
            {
                // All three annotation forms go through the same filter, which keeps only
                // annotations that sit directly on a type, method or field declaration.
                ClassAnnotations.this.addAnnotation( node );

                // Returning true lets traversal continue into annotation members, where nested
                // annotations are reached but then dropped by the parent filter.
                return true;
            }


            @Override
            public boolean visit( final NormalAnnotation node )
            {
                ClassAnnotations.this.addAnnotation( node );

                return true;
            }


            @Override
            public boolean visit( final SingleMemberAnnotation node )
            {
                ClassAnnotations.this.addAnnotation( node );

                return true;
            }
        });
    }


    /**
     * @return Returns the project.
     */
    public IJavaProject getJavaProject()
    {
        return mJavaProject;
    }


    /**
     * @return Returns the parsed compilation unit.
     */
    public CompilationUnit getCompilationUnitNode()
    {
        return mCompilationUnitNode;
    }


    /**
     * @return Returns the compilation unit.
     */
    public ICompilationUnit getCompilationUnit()
    {
        return mCompilationUnit;
    }


    /**
     * @return Returns the type.
     */
    public IType getType()
    {
        return mType;
    }


    /**
     * Returns the list of annotations applied to the class, in the order in which they
     * appear in the source code.
     *
     * @return An empty list if the class has no annotations, otherwise, a list
     *    containing the class annotations.
     */
    public List getTypeAnnotations()
    {
        return mTypeAnnotations;
    }


    /**
     * Returns the given type annotation (if it exists).
     *
     * @param qualifiedName The name of the annotation.
     *
     * @return null If the type doesn't have the annotation, otherwise, the AnnotationData
     *    object representing the annotation.
     */
    public AnnotationData getTypeAnnotation( final String qualifiedName )
    {
        // This is a linear scan that returns the first match, so with duplicate annotations only
        // the earliest one in source order is found.
        List annotations = this.getTypeAnnotations();
        int n = annotations.size();

        for( int i = 0; i < n; i++ )
        {
            AnnotationData ad = (AnnotationData) annotations.get( i );

            if( ad.getName().equals( qualifiedName ) )
            {
                return ad;
            }
        }

        return null;
    }


    /**
     * Returns the list of annotations specified by the given names.
     *
     * @param multipleName The (qualified) name of the multiple annotation.
     * @param singleName The (qualified) name of the single annotation used when
     *    there is no multiple annotation.
     *
     * @return An empty list if no such annotations found, otherwise, the list of annotations.
     */
    public List getTypeAnnotations( final String multipleName, final String singleName )
    {
        // The container annotation takes precedence: when it is present, its "value" list is
        // returned and any standalone single annotation is ignored.
        AnnotationData ad = this.getTypeAnnotation( multipleName );

        if( ad != null )
        {
            return ad.getListMemberValue( AnnotationData.SINGLE_MEMBER_NAME );
        }

        // The list holds at most one element: the single annotation, if present.
        List result = new ArrayList( 1 );
        ad = this.getTypeAnnotation( singleName );

        if( ad != null )
        {
            result.add( ad );
        }

        return result;
    }


    /**
     * Returns the annotations of the given getter or field of the class.
     *
     * @param getterName The getter whose annotations will be returned. If null,
     *    the field is used instead.
     * @param fieldName The field whose annotations will be returned.
     *
     * @return An empty list if no annotations for the member, otherwise,
     *    all the set annotations.
     */
    public List getClassMemberAnnotations( final String getterName, final String fieldName )
    {
        List l = null;

        // A non-null getter name always wins, so the field name is ignored whenever a getter is
        // given.
        if( getterName != null )
        {
            l = (List) mMethodAnnotations.get( getterName );
        }
        else
        {
            l = (List) mFieldAnnotations.get( fieldName );
        }

        if( l == null )
        {
            // This is a shared immutable empty list. Callers must not add to the result when the
            // member has no annotations.
            l = Collections.EMPTY_LIST;
        }

        return l;
    }


    /**
     * Returns the given class member annotation (if it exists).
     *
     * @param qualifiedName The name of the annotation.
     *
     * @return null If the class member doesn't have the annotation, otherwise,
     *    the AnnotationData object representing the annotation.
     */
    public AnnotationData getClassMemberAnnotation( final String getterName,
        final String fieldName, final String qualifiedName )
    {
        // This is a first-match scan over the member's annotations in source order. It returns
        // null when the member has none.
        List annotations = this.getClassMemberAnnotations( getterName, fieldName );
        int n = annotations.size();

        for( int i = 0; i < n; i++ )
        {
            AnnotationData ad = (AnnotationData) annotations.get( i );

            if( ad.getName().equals( qualifiedName ) )
            {
                return ad;
            }
        }

        return null;
    }


    /**
     * Returns the list of annotations specified by the given names on the given
     * getter or field.
     *
     * @param multipleName The (qualified) name of the multiple annotation.
     * @param singleName The (qualified) name of the single annotation used when
     *    there is no multiple annotation.
     *
     * @return An empty list if no such annotations found, otherwise, the list of annotations.
     */
    public List getClassMemberAnnotations( final String getterName, final String fieldName,
        final String multipleName, final String singleName )
    {
        // This follows the same precedence as the type version: the container annotation's "value"
        // list wins over a lone single annotation.
        AnnotationData ad = this.getClassMemberAnnotation( getterName, fieldName, multipleName );

        if( ad != null )
        {
            return ad.getListMemberValue( AnnotationData.SINGLE_MEMBER_NAME );
        }

        List result = new ArrayList( 1 );
        ad = this.getClassMemberAnnotation( getterName, fieldName, singleName );

        if( ad != null )
        {
            result.add( ad );
        }

        return result;
    }


    /**
     * Returns the map of getter annotations of a class. The object is a map from a getter name (String)
     * to the list of AnnotationData objects representing the annotations of the getter.
     *
     * If there are no annotations on the class methods, the map is empty.
     *
     * You can retrieve in one step the list of a class method annotations by calling getClassMemberAnnotations
     * on ClassAnnotations.
     *
     * @return A map of annotations of class properties.
     */
    public Map getGettersAnnotations()
    {
        return mMethodAnnotations;
    }


    /**
     * Returns the map of field annotations of a class. The object is a map from a field name (String)
     * to the list of AnnotationData objects representing the annotations of the field.
     *
     * If there are no annotations on the class fields, the map is empty.
     *
     * You can retrieve in one step the list of a class field annotations by calling getClassMemberAnnotations
     * on ClassAnnotations.
     *
     * @return A map of annotations of class properties.
     */
    public Map getFieldsAnnotations()
    {
        return mFieldAnnotations;
    }


    /**
     * Adds a new annotation to the type declaration and returns it. The members
     * of the annotation have not been initialized in any way.
     *
     * @param qualifiedName The name of the annotation (for example:
     *   javax.persistence.Entity).
     *
     * @return A new annotation data object for the type.
     */
    public AnnotationData newTypeAnnotation( final String qualifiedName )
    {
        // The declaration is looked up by the simple element name of mType in the parsed unit.
        TypeDeclaration td = EclipseTypeUtil.findTypeDeclaration( mCompilationUnitNode,
            mType.getElementName() );
        // This relies on assertions being enabled. Otherwise a missing declaration reaches
        // newAnnotation as null and produces an annotation that is detached from the tree.
        assert( td != null );

        return this.newAnnotation( qualifiedName, td );
    }


    /**
     * Ensures that the annotation is present on the type and then returns it.
     * This in the case it has already been previously defined in the source.
     *
     * @param qualifiedName The name of the annotation (for example:
     *   javax.persistence.Entity).
     *
     * @return The new or existing annotation for the type.
     */
    public AnnotationData ensureTypeAnnotation( final String qualifiedName )
    {
        AnnotationData ad = this.getTypeAnnotation( qualifiedName );

        if( ad == null )
        {
            ad = this.newTypeAnnotation( qualifiedName );
        }

        return ad;
    }


    /**
     * Creates a new annotation data that references the given field or getter.
     * If the annotation already exists for the member, creates duplicates.
     * Does not check for existing annotations.
     *
     * @param methodName The name of the getter with which the annotation is
     *   associated. If null, then the field is used instead.
     * @param fieldName The name of the field with which the annotation is
     *   associated, used when methodName is null.
     * @param qualifiedName The fully qualified name of the annotation, for
     *   example, javax.persistence.Entity.
     */
    public AnnotationData newClassMemberAnnotation( final String methodName,
        final String fieldName, final String qualifiedName )
    {
        BodyDeclaration bd = null;

        // As in the lookup methods, a non-null method name selects the getter and the field name
        // is ignored.
        if( methodName != null )
        {
            bd = EclipseTypeUtil.findMethodDeclaration( mCompilationUnitNode, methodName );
        }
        else
        {
            VariableDeclarationFragment vdf = EclipseTypeUtil.findFieldDeclaration(
                mCompilationUnitNode, fieldName );

            if( vdf != null )
            {
                // The annotation goes on the whole field declaration. With "int a, b;", both a and
                // b receive it when addAnnotation runs.
                bd = (FieldDeclaration) vdf.getParent();
            }
        }

        // With assertions off, a member that cannot be found yields null. newAnnotation then
        // returns a detached annotation and does not register it.
        assert( bd != null );

        return this.newAnnotation( qualifiedName, bd );
    }


    /**
     * Ensures that an annotation exists for the given member of the class. If
     * the annotation has been previously defined, returns the existing object.
     * Otherwise, it creates a new one.
     *
     * @param methodName The name of the getter with which the annotation is
     *   associated. If null, then the field is used instead.
     * @param fieldName The name of the field with which the annotation is
     *   associated, used when methodName is null.
     * @param qualifiedName The fully qualified name of the annotation, for
     *   example: javax.persistence.Column.
     */
    public AnnotationData ensureClassMemberAnnotation( final String methodName,
        final String fieldName, final String qualifiedName )
    {
        // An existing annotation is reused, so repeated calls do not create duplicates, unlike
        // newClassMemberAnnotation.
        AnnotationData ad = this.getClassMemberAnnotation( methodName, fieldName, qualifiedName );

        if( ad == null )
        {
            ad = this.newClassMemberAnnotation( methodName, fieldName, qualifiedName );
        }

        return ad;
    }


    /**
     * Creates and return a new annotation data that is to be used as a member
     * value of another annotation that is associated to the current class or any of
     * its properties.
     *
     * @param qualifiedName The fully qualified name of the annotation, for
     *   sample javax.persistence.UniqueConstraint.
     *
     * @return The new annotation.
     */
    public AnnotationData newMemberValueAnnotation( final String qualifiedName )
    {
        // A null owner leaves the annotation outside every modifier list and outside the maps. The
        // caller must attach it as a member value of another annotation.
        return this.newAnnotation( qualifiedName, null );
    }


    /**
     * Only annotations with a declaration as owner are inserted into the tree and recorded.
     * Detached ones are returned as is.
     */
    AnnotationData newAnnotation( final String qualifiedName, final BodyDeclaration bd )
    {
        AnnotationData ad = new AnnotationData( qualifiedName, bd, this );

        if( bd != null )
        {
            // Insert after the last existing annotation among the modifiers
            List modifiers = bd.modifiers();
            // The default index is 0, so when there are no annotations the new one goes before
            // every keyword modifier.
            int index = 0;
            // The scan runs backwards to find the last annotation. For example, with [@Id,
            // @Column, private], the index is 2 and the new annotation lands before "private".
            for( int i = modifiers.size() - 1; i >= 0; i-- )
            {
                if( modifiers.get( i ) instanceof Annotation )
                {
                    index = i + 1;
                    break;
                }
            }

            // The tree edit is done before registration so that the data object and the source
            // stay in step.
            modifiers.add( index, ad.getAnnotation() );

            this.addAnnotation( ad );
        }

        return ad;
    }


    /**
     * Remove all the annotations appearing in 'names' from the given property.
     *
     * @param methodName The getter name on which the annotations on 'names' will
     *    be removed.
     * @param fieldName The field name on which the annotations on 'names' will
     *    be removed.
     * @param names The names of the annotations to remove.
     */
    public void deleteClassMemberAnnotations( final String methodName, final String fieldName,
        final Set names )
    {
        // Iterate over a copy since deleteAnnotation modifies the original list.
        List list = new ArrayList( this.getClassMemberAnnotations( methodName, fieldName ) );
        // A set of names removes every matching occurrence, including duplicates of the same
        // annotation.
        int n = list.size();

        for( int i = 0; i < n; i++ )
        {
            AnnotationData ad = (AnnotationData) list.get( i );

            if( names.contains( ad.getName() ) )
            {
                this.deleteAnnotation( ad );
            }
        }
    }


    /**
     * Remove all the annotations that appear in the set names if they are applied
     * to the class.
     *
     * @param names The names of the annotations to remove.
     */
    public void deleteTypeAnnotations( final Set names )
    {
        // Iterate over a copy since deleteAnnotation modifies the original list.
        List list = new ArrayList( this.getTypeAnnotations() );
        int n = list.size();

        for( int i = 0; i < n; i++ )
        {
            AnnotationData ad = (AnnotationData) list.get( i );

            if( names.contains( ad.getName() ) )
            {
                this.deleteAnnotation( ad );
            }
        }
    }


    /**
     * Removes the annotation from the class and the associated AST node.
     *
     * @param ad The annotation to remove.
     */
    public void deleteAnnotation( final AnnotationData ad )
    {
        // The owner decides which collection is cleaned up. An annotation with no owner is only
        // removed from the tree.
        BodyDeclaration bd = ad.getOwner();

        if( bd != null )
        {
            if( bd instanceof TypeDeclaration )
            {
                mTypeAnnotations.remove( ad );
            }

            else if( bd instanceof MethodDeclaration )
            {
                String methName = ((MethodDeclaration) bd).getName().getIdentifier();
                List l = (List) mMethodAnnotations.get( methName );

                if( l != null )
                {
                    l.remove( ad );
                }
            }
            else
            {
                assert( bd instanceof FieldDeclaration );
                // A field annotation is registered under every fragment name, so it has to be
                // removed from each fragment's list.
                Iterator iter = ((FieldDeclaration) bd).fragments().iterator();

                while( iter.hasNext() )
                {
                    VariableDeclarationFragment vdf = (VariableDeclarationFragment) iter.next();
                    String fieldName = vdf.getName().getIdentifier();
                    List l = (List) mFieldAnnotations.get( fieldName );

                    if( l != null )
                    {
                        l.remove( ad );
                    }
                }
            }
        }

        // This runs for every annotation, including member-value annotations that are not held in
        // any map.
        ad.getAnnotation().delete();
    }


    private void addAnnotation( Annotation annotation )
    {
        ASTNode parent = annotation.getParent();

        // Annotations nested inside other annotations, or on parameters and locals, have other
        // parents and are skipped here.
        if( parent instanceof TypeDeclaration ||
            parent instanceof MethodDeclaration ||
            parent instanceof FieldDeclaration )
        {
            AnnotationData ad = new AnnotationData( annotation, this );
            this.addAnnotation( ad );
        }
    }


    /**
     * Adds the given AnnotationData to the list of annotation (type annotations
     * or annotations of class methods/fields).
     */
    private void addAnnotation( AnnotationData ad )
    {
        BodyDeclaration bd = ad.getOwner();

        // Member-value annotations have no owner and are never indexed.
        if( bd == null )
        {
            return;
        }

        if( bd instanceof TypeDeclaration )
        {
            mTypeAnnotations.add( ad );
        }
        else if( bd instanceof MethodDeclaration )
        {
            this.addAnnotation( ad,
                ((MethodDeclaration) bd).getName().getIdentifier(), true );
        }
        else
        {
            // This branch assumes that the owner is a field declaration. Any other owner type
            // would fail the cast below.
            assert( bd instanceof FieldDeclaration );
            Iterator iter = ((FieldDeclaration) bd).fragments().iterator();

            // The same data object is shared by the lists of every variable declared in the
            // statement.
            while( iter.hasNext() )
            {
                VariableDeclarationFragment vdf = (VariableDeclarationFragment) iter.next();
                this.addAnnotation( ad, vdf.getName().getIdentifier(), false );
            }
        }
    }


    /**
     * Appends the given AnnotationData to the list of the given member in the
     * method or field map, creating the list if needed.
     *
     * @param ad The AnnotationData object about to be added.
     * @param memberName The method or field name associated with the
     *    annotation.
     * @param isMethod True if memberName is a method name and false otherwise.
     *    It determines which map to use.
     */
    private void addAnnotation( AnnotationData ad, String memberName, boolean isMethod )
    {
        Map map = isMethod ? mMethodAnnotations : mFieldAnnotations;

        List l = (List) map.get( memberName );

        // A list is created lazily, so a member with no annotations has no map entry. Lookups then
        // fall back to the empty list.
        if( l == null )
        {
            l = new ArrayList();
            l.add( ad );
            map.put( memberName, l );
        }
        else
        {
            l.add( ad );
        }
    }
}
