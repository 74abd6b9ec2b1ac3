/*
 * Wraps one JDT annotation node, either parsed from source or newly built, and caches its members
 * in a map from member name to a MemberValue that holds the decoded Java value, its subtype and
 * the MemberValuePair it came from. Reads go through getMemberValue and its typed wrappers. Writes
 * go through setMemberValue, which turns the value back into an AST expression with
 * computeMemberExpr and then replaces a pair's value, adds a pair, or replaces a marker annotation
 * through ClassAnnotations. Nested annotations become AnnotationData objects, and arrays made only
 * of annotations become lists of them. Other values are decoded by EclipseExpressionUtil. The
 * ClassAnnotations instance supplies the AST, compilation unit, type and project that these
 * conversions use.
 */
package oracle.eclipse.tools.orm.internal.mapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.eclipse.tools.orm.internal.util.EclipseExpressionUtil;
import oracle.eclipse.tools.orm.internal.util.EclipseTypeUtil;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Annotation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeLiteral;

/**
 * Represents an annotation or annotation member value.
 */
public class AnnotationData 
{
    /**
     * Subtypes decide how a String value is written back: NO_SUBTYPE as a string literal,
     * CLASS_SUBTYPE as a type literal such as Foo.class, and ENUM_SUBTYPE as a plain name such as
     * an enum constant.
     */
    public static final int NO_SUBTYPE = 0; 
    public static final int CLASS_SUBTYPE = 1;
    public static final int ENUM_SUBTYPE = 2;
    
    // The member name for a single member annotation
    public static final String SINGLE_MEMBER_NAME = "value";
    
    // fully qualified name of annotation class
    private String mQualifiedName;
    /**
     * The declaration that carries the annotation; it stays null when a parsed annotation's parent
     * is not a BodyDeclaration.
     */
    private BodyDeclaration mOwner;
    
    /**
     * Maps member name to MemberValue. The one value of a single member annotation is stored under
     * SINGLE_MEMBER_NAME.
     */
    private Map mMembers = new HashMap(); 
    private ClassAnnotations mClassAnnotations;
    private Annotation mAnnotation;
    
    /** 
     * Constructor used for annotations already present in the source
     */
    AnnotationData(Annotation annotation, ClassAnnotations classAnnotations)
    {
        ITypeBinding tb = annotation.getTypeName().resolveTypeBinding();
        
        // If the resolveTypeBinding() fails, then we'll lose type information on 
        // tags, such as   EntityListener(SometypeNotVisibleToThisProject.class) 
        if (tb != null)
            mQualifiedName = tb.getQualifiedName();
        else
            mQualifiedName = annotation.getTypeName().getFullyQualifiedName();
        
        mAnnotation = annotation;
        mClassAnnotations = classAnnotations;
        
        // A parsed annotation's owner comes from its AST parent, while a new one is given its
        // owner by the other constructor.
        ASTNode parent = mAnnotation.getParent();
        if (parent instanceof BodyDeclaration) mOwner = (BodyDeclaration) parent;
    
        // fill in member values
        if (annotation.isNormalAnnotation()) 
        {
            // Each pair is decoded and kept together with its MemberValuePair, so a later
            // setMemberValue can replace that pair's expression in place. A marker annotation adds
            // no members at all.
            List values = ((NormalAnnotation)annotation).values();
            int n = values.size();
            for (int i = 0; i < n; ++i) 
            {
                MemberValuePair mvp = (MemberValuePair) values.get(i);
                String memberName = mvp.getName().getIdentifier();
                MemberValue mv = computeMemberValue(mvp.getValue(), mvp);
                mMembers.put(memberName, mv);
            }
        } else if (annotation.isSingleMemberAnnotation()) {
            SingleMemberAnnotation sma = (SingleMemberAnnotation) annotation;
            // No pair exists here, so setMemberValue writes a new value through the
            // SingleMemberAnnotation itself.
            MemberValue mv = computeMemberValue(sma.getValue(), null);
            mMembers.put(SINGLE_MEMBER_NAME, mv);
        }
    }
     
    /**
     * Builds a new, empty NormalAnnotation in the compilation unit's AST. This constructor does
     * not add the node to the owner. A null name leaves the type name unset.
     */
    AnnotationData(String qualifiedName, BodyDeclaration owner, ClassAnnotations classAnnotations)
    {
        mQualifiedName = qualifiedName;
        mClassAnnotations = classAnnotations;
        
        AST ast = mClassAnnotations.getCompilationUnitNode().getAST();
        mAnnotation = ast.newNormalAnnotation();
		if( qualifiedName != null )
		{
			mAnnotation.setTypeName(EclipseTypeUtil.newName(qualifiedName, true, mClassAnnotations.getCompilationUnitNode()));
		}
        mOwner = owner;
    }
    
    public String getName() { return mQualifiedName; }
    
    public Annotation getAnnotation() { return mAnnotation; }
    
    public BodyDeclaration getOwner() { return mOwner; }
    
    public Set getMemberNames() { return mMembers.keySet(); }
    
    /**
     * Returns null both for an absent member and for a member whose stored value is null.
     */
    public Object getMemberValue(String name) { 
        MemberValue mv = (MemberValue) mMembers.get(name);
        if (mv == null) return null;
        return mv.mValue;
    }

    /**
     * Uses toString on the stored value, so an Integer 10 gives "10". The assertion rules out
     * lists and nested annotations.
     */
    public String getStrMemberValue(String memberName)
    {
        Object o = getMemberValue(memberName);
        if (o == null) return null;
        
        assert(! (o instanceof List) && ! (o instanceof AnnotationData));
        
        return o.toString();
    }
        
    public AnnotationData getAnnotationMemberValue(String memberName)
    {
        // Throws ClassCastException if the member holds anything other than a nested annotation.
        return (AnnotationData) getMemberValue(memberName);
    }
    
    public List getListMemberValue(String name) 
    {
        Object o = getMemberValue(name);
        if (o == null || o instanceof List) return (List) o;
        
        List l = new ArrayList(1); 
        l.add(o);
        return l;
    }
    
        
    /* 
     * Allows setting member values on members that don't exist yet, but 
     * only the types natively supported (through getMemberValue functions)
     * will be present
     */
    public void setMemberValue(String memberName, Object value, int valueSubType)
    {
        MemberValue mv = (MemberValue) mMembers.get(memberName);
        
        // A non-null value updates or adds the member, and a null value removes it.
        if (value != null)
        {
            Expression memberExpr = computeMemberExpr(value, valueSubType);
    
            // Existing member: refresh the cached value and replace the AST expression. With no
            // pair, the member can only be the single value of a SingleMemberAnnotation.
            if (mv != null) {
                mv.mValue = value;
                mv.mSubType = (byte)valueSubType;
                if (mv.mPair != null)
                    mv.mPair.setValue(memberExpr);
                else
                    ((SingleMemberAnnotation)mAnnotation).setValue(memberExpr);
            } else {
        
                
                // A new member on a normal annotation is appended as a fresh pair and is cached
                // with that pair.
                if (mAnnotation instanceof NormalAnnotation)
                {
                    AST ast = mClassAnnotations.getCompilationUnitNode().getAST();
                    MemberValuePair mvp = ast.newMemberValuePair();
                    mvp.setName(ast.newSimpleName(memberName));
                    mvp.setValue(memberExpr);
                    ((NormalAnnotation) mAnnotation).values().add(mvp);
                    mv = new MemberValue(value, valueSubType, mvp);
                }
                else if (mAnnotation instanceof MarkerAnnotation)
                {
                    // create a new annotation in place of the deleted one
                    mClassAnnotations.deleteAnnotation(this);
                    // A marker annotation has no member list, so it is deleted and a normal
                    // annotation with the same name is created on the same owner, and the value is
                    // set there. This object's map is left unchanged, and the new AnnotationData
                    // is not returned.
                    BodyDeclaration owner = getOwner();
                    assert(owner != null);
                    AnnotationData na;
                    if (owner instanceof TypeDeclaration) 
                        na = mClassAnnotations.newTypeAnnotation(getName());
                    else
                        na = mClassAnnotations.newAnnotation(getName(), owner);
                    na.setMemberValue(memberName, value, valueSubType);
                    return;
                }
                else
                {
                    // This takes care of SingleMemberAnnotation. 
                    ((SingleMemberAnnotation)mAnnotation).setValue(memberExpr);
                    // Whatever memberName is, the value becomes the annotation's single value, but
                    // it is cached under memberName.
                    mv = new MemberValue(value, valueSubType, null);
                }
               
                mMembers.put(memberName, mv);
            }
       
        } else {
            // Removing a member that is not there does nothing.
            if (mv == null)
                return;
            
            // With a pair, only that pair is deleted. Without one, the value is the single member,
            // so the whole annotation is removed.
            if (mv.mPair != null)
                mv.mPair.delete();
            else
                mClassAnnotations.deleteAnnotation(this); // should this ever happen?
            
            mMembers.remove(memberName);
        }
    }
    
    public void setMemberValue(String memberName, Object value)
    {
        setMemberValue(memberName, value, NO_SUBTYPE);
    }

    private MemberValue computeMemberValue(Expression memberValueExpr, MemberValuePair mvp) {
        Object memberValue = null;
        
        if (memberValueExpr instanceof ArrayInitializer) 
        {
            List exprs = ((ArrayInitializer) memberValueExpr).expressions();
            List valueList = new ArrayList(exprs.size());
            memberValue = valueList;
            for (Iterator iter = exprs.iterator(); iter.hasNext();) 
            {
                Expression expr = (Expression) iter.next(); 
                if (!(expr instanceof Annotation)) 
                {
                    memberValue = null;
                    break;
                }
                valueList.add(new AnnotationData((Annotation) expr, mClassAnnotations));
            }
        }
        
        if (memberValue == null)
        {
            if (memberValueExpr instanceof Annotation)
                memberValue = new AnnotationData((Annotation) memberValueExpr, mClassAnnotations);
            else
                memberValue = EclipseExpressionUtil.getExpressionConstant(memberValueExpr, mClassAnnotations.getType(), mClassAnnotations.getJavaProject());
        }
        
        return new MemberValue(memberValue, subType(memberValueExpr), mvp);
    }
    
    /**
     * An array takes the subtype of its first element, so {A.class, B.class} gives CLASS_SUBTYPE
     * and {} gives NO_SUBTYPE. Any Name, simple or qualified such as FetchType.LAZY, counts as
     * ENUM_SUBTYPE.
     */
    private int subType(Expression expr)
    {
        if (expr instanceof TypeLiteral)
            return CLASS_SUBTYPE;
        else if (expr instanceof Name)
            return ENUM_SUBTYPE;
        else if (expr instanceof ArrayInitializer)
        {
            List exprs = ((ArrayInitializer) expr).expressions();
            if (! exprs.isEmpty())
                return subType((Expression) exprs.get(0));    
        }
        return NO_SUBTYPE;
    }
    
    /**
     * The reverse of computeMemberValue: a List made only of AnnotationData becomes an array
     * initializer of rebuilt annotations, and an empty list becomes {}. Anything else goes to
     * getConstantExpression.
     */
    private Expression computeMemberExpr(Object value, int subType)
    {
        Expression o = null;
        
        AST ast = mClassAnnotations.getCompilationUnitNode().getAST();
        if (value instanceof List)
        {
            ArrayInitializer ai = ast.newArrayInitializer();
            o = ai;
            for (Iterator iter = ((List) value).iterator(); iter.hasNext();) 
            {
                Object item = iter.next(); 
                if (!(item instanceof AnnotationData)) 
                {
                    o = null;
                    break;
                }
                ai.expressions().add(newAnnotation((AnnotationData)item));
            }
        }
            
        if (o == null) 
        {
            if (value instanceof AnnotationData)
                o = newAnnotation((AnnotationData)value);
            else
                o = getConstantExpression(value, ast, subType);
        }
        
        return o;
    }

    /**
     * Always builds a NormalAnnotation, even when ad came from a marker or single member
     * annotation, so a single value is written as a value = ... pair. Nested values are converted
     * recursively through ad.computeMemberExpr. Pair order follows HashMap iteration and is not
     * fixed.
     */
    private Annotation newAnnotation(AnnotationData ad) {
        AST ast = mClassAnnotations.getCompilationUnitNode().getAST();
        NormalAnnotation na = ast.newNormalAnnotation();
        na.setTypeName(EclipseTypeUtil.newName(ad.mQualifiedName, true, mClassAnnotations.getCompilationUnitNode()));
        for (Iterator iter = ad.mMembers.entrySet().iterator(); iter.hasNext();) 
        {
            Map.Entry entry = (Map.Entry) iter.next(); 
            String memberName = (String) entry.getKey();
            MemberValue mv = (MemberValue) entry.getValue();
            Expression memberExpr = ad.computeMemberExpr(mv.mValue, mv.mSubType); 
            
            assert(memberExpr != null);
            // Members whose value has no expression form are left out of the rebuilt annotation.
            if (memberExpr == null) continue;
            
            MemberValuePair mvp = ast.newMemberValuePair();
            mvp.setName(ast.newSimpleName(memberName));
            mvp.setValue(memberExpr);
            na.values().add(mvp);
        }
        return na;
    }

    /**
     * mPair is null for the single value of a SingleMemberAnnotation. The subtype constants 0 to 2
     * fit in a byte.
     */
    private static class MemberValue
    {
        Object mValue;
        MemberValuePair mPair;
        byte mSubType;
        
        MemberValue(Object value, int subType, MemberValuePair mvp)
        {
            mValue = value;
            mPair = mvp;
            mSubType = (byte)subType;
        }
    }

    /**
     * Returns null for a value type it does not handle, and also for a List in which any item has
     * no expression form. List items are converted recursively with the list's subtype.
     */
    private Expression getConstantExpression(Object value, AST ast, int subtype)
    {
        assert(value != null);
        
        Expression o = null;

        if (value instanceof String)
        {
            String svalue = (String) value;
            if (subtype == NO_SUBTYPE)
            {
                o = ast.newStringLiteral();
                ((StringLiteral)o).setLiteralValue(svalue);
            } 
            else
            {
                // For example, "com.x.Foo" with CLASS_SUBTYPE becomes the type literal Foo.class,
                // while with ENUM_SUBTYPE the name itself is the expression.
                Name name = EclipseTypeUtil.newName(svalue, subtype == CLASS_SUBTYPE, mClassAnnotations.getCompilationUnitNode());
                if (subtype == CLASS_SUBTYPE) {
                    o = ast.newTypeLiteral();
                    ((TypeLiteral)o).setType(ast.newSimpleType(name));
                } else if (subtype == ENUM_SUBTYPE) {
                    o = name;
                } else {
                    assert(false);
                }
            }
        } else if (value instanceof Number) {
            
            // The literal is built from toString, so an Integer 5 becomes the literal 5.
            o = ast.newNumberLiteral(value.toString());
            
        } else if (value instanceof Boolean) {
        
            o = ast.newBooleanLiteral(((Boolean)value).booleanValue());
                 
        } else if (value instanceof Character) {
            
            o = ast.newCharacterLiteral();
            ((CharacterLiteral)o).setCharValue(((Character)value).charValue());
        
        } else if (value instanceof List) {
            
            ArrayInitializer ai = ast.newArrayInitializer();
            o = ai;
            for (Iterator iter = ((List) value).iterator(); iter.hasNext();) 
            {
                Object item = iter.next(); 
                
                Expression itemExpr = getConstantExpression(item, ast, subtype);
                if (itemExpr == null) return null;
                
                ai.expressions().add(itemExpr);
            }
        }
        
        return o;
    }
}
