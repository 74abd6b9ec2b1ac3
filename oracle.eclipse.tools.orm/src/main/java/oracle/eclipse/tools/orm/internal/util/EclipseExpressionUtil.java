package oracle.eclipse.tools.orm.internal.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.TypeLiteral;

/**
 * Static helpers that turn annotation member expressions into the values kept for them.
 */
public class
EclipseExpressionUtil {

  /**
   * Returns the value of a member expression: literals and constant expressions as their values
   * (String, Number, Boolean, Character), enum constants and class literals as fully qualified
   * names, arrays as lists of those. The type and project resolve a name whose binding is
   * missing.
   */
  public static Object
  getExpressionConstant(Expression expr, IType type, IJavaProject javaProject) {
    // Elements are converted recursively in order, so nested initializers become nested lists.
    if(expr instanceof ArrayInitializer) {
      List exprs = ((ArrayInitializer)expr).expressions();
      List values = new ArrayList(exprs.size());
      for(Iterator iter = exprs.iterator(); iter.hasNext();)
        values.add(getExpressionConstant((Expression)iter.next(), type, javaProject));
      return values;
    }
    if(expr instanceof TypeLiteral) {
      ITypeBinding tb = ((TypeLiteral)expr).getType().resolveBinding();
      if(tb != null)
        return tb.getQualifiedName();
      return resolveTypeName(((TypeLiteral)expr).getType().toString(), type, javaProject);
    }
    // A Name that refers to a constant field returns its value here, not its name.
    Object value = expr.resolveConstantExpressionValue();
    if(value != null || !(expr instanceof Name))
      return value;
    IBinding binding = ((Name)expr).resolveBinding();
    if(binding instanceof IVariableBinding && ((IVariableBinding)binding).isEnumConstant())
      return ((IVariableBinding)binding).getDeclaringClass().getQualifiedName() + '.' + binding.getName();
    if(expr instanceof QualifiedName) {
      QualifiedName qn = (QualifiedName)expr;
      // With no binding, the qualifier is resolved as a type and the last identifier kept, so
      // Status.OPEN with an import of p.Status becomes "p.Status.OPEN".
      return resolveTypeName(qn.getQualifier().getFullyQualifiedName(), type, javaProject) + '.' +
        qn.getName().getIdentifier();
    }
    return ((Name)expr).getFullyQualifiedName();
  }

  /**
   * Qualifies a type name as the type's source sees it (its imports and package), else through
   * the project; a name neither knows is returned as it is.
   */
  private static String
  resolveTypeName(String name, IType type, IJavaProject javaProject) {
    try {
      String[][] resolved = type.resolveType(name);
      // Each entry pairs a package with a type name; an empty package, as in the default package,
      // leaves the bare name. Only the first of several matches is used.
      if(resolved != null && resolved.length > 0)
        return resolved[0][0].length() == 0 ? resolved[0][1] : resolved[0][0] + '.' + resolved[0][1];
      IType found = javaProject.findType(name);
      if(found != null)
        return found.getFullyQualifiedName('.');
    }
    catch(JavaModelException e) {
      /* Ignore */
    }
    return name;
  }

}
