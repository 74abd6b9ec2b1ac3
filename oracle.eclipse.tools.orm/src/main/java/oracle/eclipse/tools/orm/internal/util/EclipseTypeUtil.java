/*
 * Helpers for Eclipse JDT that search a DOM tree for the first type, method or field declared with
 * a given simple name, build DOM Name nodes from dotted strings, add imports to a CompilationUnit,
 * create in-memory working copies and check type names against a Java project. Each find method
 * runs an anonymous ASTVisitor that keeps its first hit in a MutableObjectRef, since the visitor
 * cannot assign a local of the enclosing method. The CompilationUnit form of newName calls
 * addImport, which uses findImportDeclaration and then the AST-only newName. isValidType first
 * consults a lazily built static set of primitive and basic java.lang names, then the project's
 * type hierarchy.
 */
package oracle.eclipse.tools.orm.internal.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class
EclipseTypeUtil {

  public static TypeDeclaration
  findTypeDeclaration(ASTNode node, String className) {
    // Only the part after the last dot is compared, so "a.b.Foo" matches the first type declared
    // as Foo in any package.
    final String simpleName = ObjectUtil.getClassName(className);
    // The anonymous visitor can only capture final locals, so it passes the result out through
    // this holder.
    final MutableObjectRef mor = new MutableObjectRef();
    node.accept(new ASTVisitor() {
      public boolean
      visit(TypeDeclaration td) {
        if(mor.getObject() == null && td.getName().getIdentifier().equals(simpleName))
          mor.setObject(td);
        // Returning false once a match is stored stops descent into children; sibling subtrees
        // are still visited, so the guard above keeps the first match from being replaced.
        return (mor.getObject() == null);
      }
    });
    return (TypeDeclaration)mor.getObject();
  }

  public static MethodDeclaration
  findMethodDeclaration(ASTNode node, final String methodName) {
    if(node == null)
      return null;
    final MutableObjectRef mor = new MutableObjectRef();
    node.accept(new ASTVisitor() {
      public boolean
      visit(MethodDeclaration md) {
        // Matching is by simple name only, so among overloads the first method the visitor reaches
        // is returned.
        if(mor.getObject() == null && md.getName().getIdentifier().equals(methodName))
          mor.setObject(md);
        return (mor.getObject() == null);
      }
    });
    return (MethodDeclaration)mor.getObject();
  }

  public static VariableDeclarationFragment
  findFieldDeclaration(ASTNode node, final String fieldName) {
    if(node == null)
      return null;
    final MutableObjectRef mor = new MutableObjectRef();
    node.accept(new ASTVisitor() {
      public boolean
      visit(FieldDeclaration fd) {
        if(mor.getObject() == null) {
          // A declaration such as "int a, b;" has one fragment per variable; returning the
          // fragment gives the caller the exact variable rather than the whole declaration.
          Iterator iter = fd.fragments().iterator();
          while(iter.hasNext()) {
            VariableDeclarationFragment vdf =
              (VariableDeclarationFragment)iter.next();
            if(vdf.getName().getIdentifier().equals(fieldName)) {
              mor.setObject(vdf);
              break;
            }
          }
        }
        return (mor.getObject() == null);
      }
    });
    return (VariableDeclarationFragment)mor.getObject();
  }

  public static Name
  newName(String qualifiedName, AST ast) {
    // Delimiters are returned as tokens so that the dots can be counted against the identifiers.
    StringTokenizer t = new StringTokenizer(qualifiedName, ".", true); //$NON-NLS-1$
    Name name = null;
    // Each identifier adds one and each dot subtracts one, so a well-formed name ends at exactly
    // 1: "a.b" goes 1, 0, 1; ".a" drops below zero and throws; "a." and the empty string end at 0
    // and throw.
    int balance = 0;
    while (t.hasMoreTokens()) {
      String s = t.nextToken();
      if (s.indexOf('.') >= 0) {
        // a separator; it must follow an identifier
        if (s.length() > 1)
          throw new IllegalArgumentException();
        if (--balance < 0)
          throw new IllegalArgumentException();
      }
      else {
        ++balance;
        // JDT's newSimpleName throws IllegalArgumentException for a token that is not a legal
        // identifier, such as a keyword.
        SimpleName simpleName = ast.newSimpleName(s);
        if (name == null) {
          name = simpleName;
        } else {
          // Names nest to the left: "a.b.c" becomes QualifiedName(QualifiedName(a, b), c).
          name = ast.newQualifiedName(name, simpleName);
        }
      }
    }
    if (balance != 1) {
      throw new IllegalArgumentException();
    }
    return name;
  }

  /** 
   * Create a qualified or simple name (depending on isClass) for a type.
   * The CompilationUnit cu is updated with the proper import for the class.
   */
  public static Name
  newName(String qualifiedName, boolean isClass, CompilationUnit cu) {
    // With isClass true, "java.util.List" imports java.util.List and yields the simple name List;
    // with isClass false, "p.q.Inner" imports "p.q" and yields "q.Inner".
    String packageName = ObjectUtil.getPackageName(qualifiedName);
    String className = ObjectUtil.getClassName(qualifiedName);
    // A name without a dot gets no import and is built as a simple name.
    if(packageName != null && className != null) {
      String importName;
      if(isClass) {
        importName = qualifiedName;
        qualifiedName = className;
      }
      else {
        importName = packageName;
        String s = ObjectUtil.getClassName(packageName);
        if (s == null) s = packageName;
        qualifiedName = s + '.' + className;
      }
      addImport(importName, cu);
    }
    return newName(qualifiedName, cu.getAST());
  }

  public static ImportDeclaration
  findImportDeclaration(String importName, CompilationUnit cu) {
    List imports = cu.imports(); // list of ImportDeclaration
    int n = imports.size();
    for(int i = 0; i < n; ++i) {
      ImportDeclaration id = (ImportDeclaration)imports.get(i);
      String existingImport = id.getName().getFullyQualifiedName();
      boolean match;
      // An on-demand import "a.b.*" stores the name "a.b" and covers "a.b.C" through its package;
      // a single-type import must equal importName exactly.
      if (id.isOnDemand()) {
        match =
          ObjectUtil.equalObjects(ObjectUtil.getPackageName(importName), existingImport);
      } else {
        match = importName.equals(existingImport);
      }
      if (match) {
        return id;
      }
    }
    return null;
  }

  public static boolean
  addImport(String importName, CompilationUnit cu) {
    // An import already covering the name is left alone, so repeated calls add no duplicate; true
    // means a declaration was appended.
    if(findImportDeclaration(importName, cu) == null) {
      AST ast = cu.getAST();
      ImportDeclaration id = ast.newImportDeclaration();
      id.setName(newName(importName, ast));
      cu.imports().add(id);
      return true;
    }
    return false;
  }

  public static boolean
  isValidType(IJavaProject javaProject, String name, String superName) {
    // Without superName, primitives and the listed java.lang names pass without a project lookup;
    // with superName, every name goes through the hierarchy check.
    if(superName == null && isKnownType(name))
      return true;
    return isSuperType(javaProject, name, superName);
  }

  public static ICompilationUnit
  newCompilationUnitWorkingCopy(IJavaProject javaProject, String className,
    char[] javaSrc) {
    // The first root that is neither an archive nor external is used; a project whose roots are
    // all jars or external folders yields null.
    IPackageFragmentRoot packageFragmentRoot = null;
    try {
      IPackageFragmentRoot[] packageFragmentRoots =
        javaProject.getPackageFragmentRoots();
      for(int i = 0; i < packageFragmentRoots.length; i++) {
        if(!packageFragmentRoots[i].isArchive() &&
           !packageFragmentRoots[i].isExternal()) {
          packageFragmentRoot = packageFragmentRoots[i];
          break;
        }
      }
      if(packageFragmentRoot == null)
        return null;
      String pkg = ObjectUtil.getPackageName(className);
      // A name without a dot is placed in the default package.
      if(pkg == null)
        pkg = ""; //$NON-NLS-1$
      IPackageFragment packageFragment =
        packageFragmentRoot.getPackageFragment(pkg);
      String fileName = ObjectUtil.getClassName(className) + ".java"; //$NON-NLS-1$
      // The working copy lives in memory; javaSrc replaces its buffer without being saved, and the
      // working copy is not discarded here.
      ICompilationUnit cu =
        packageFragment.getCompilationUnit(fileName).getWorkingCopy(null);
      cu.getBuffer().setContents(javaSrc);
      return cu;
    }
    catch(JavaModelException e) {
      /* Ignore */
    }
    // Java model errors produce null, the same result as having no source root.
    return null;
  }

  public static CompilationUnit
  getNodeCompilationUnit(ASTNode node) {
    // Walks up parents; a null node or one not attached to a CompilationUnit yields null.
    while(node != null && !(node instanceof CompilationUnit))
      node = node.getParent();
    return (CompilationUnit)node;
  }

  /**
   * Determine if a type is a super type of ours. If the super type
   * is not specified, the type must exist.
   */
  private static boolean
  isSuperType(IJavaProject javaProject, String name, String superName) {
    try {
      IType type = javaProject.findType(name);
      if(superName == null) {
        return (type != null);
      }
      else if(type == null)
        return false;
      // The super type is resolved through the found type's own project.
      IType superType = type.getJavaProject().findType(superName);
      if(superType == null)
        return false;
      // The hierarchy is built with no progress monitor and tested for membership of superType.
      return (type.newSupertypeHierarchy(null).contains(superType));
    }
    catch(JavaModelException e) {
      /* Ignore */
    }
    return false;
  }

  private static boolean
  isKnownType(String name) {
    // Filled on first call; keys are names such as "int" and "java.lang.Integer", and only
    // containsKey is read, so the Boolean values carry no meaning.
    if (mCachedTypes == null) {
      mCachedTypes = new HashMap(19);

      mCachedTypes.put(Integer.TYPE.getName(), Boolean.TRUE);
      mCachedTypes.put(Boolean.TYPE.getName(), Boolean.TRUE);
      mCachedTypes.put(Character.TYPE.getName(), Boolean.TRUE);
      mCachedTypes.put(Float.TYPE.getName(), Boolean.TRUE);
      mCachedTypes.put(Double.TYPE.getName(), Boolean.TRUE);
      mCachedTypes.put(Byte.TYPE.getName(), Boolean.TRUE);
      mCachedTypes.put(Short.TYPE.getName(), Boolean.TRUE);
      mCachedTypes.put(Long.TYPE.getName(), Boolean.TRUE);

      mCachedTypes.put(Integer.class.getName(), Boolean.TRUE);
      mCachedTypes.put(Boolean.class.getName(), Boolean.TRUE);
      mCachedTypes.put(Character.class.getName(), Boolean.TRUE);
      mCachedTypes.put(Float.class.getName(), Boolean.TRUE);
      mCachedTypes.put(Double.class.getName(), Boolean.TRUE);
      mCachedTypes.put(Byte.class.getName(), Boolean.TRUE);
      mCachedTypes.put(Short.class.getName(), Boolean.TRUE);
      mCachedTypes.put(Long.class.getName(), Boolean.TRUE);

      mCachedTypes.put(String.class.getName(), Boolean.TRUE);

      mCachedTypes.put(Object.class.getName(), Boolean.TRUE);
    }
    return mCachedTypes.containsKey(name);
  }

  /**
   * Name set used by isKnownType; null until its first call.
   */
  private static Map mCachedTypes = null;
}
