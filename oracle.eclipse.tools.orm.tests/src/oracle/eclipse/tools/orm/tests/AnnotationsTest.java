/*
 * Tests reading and editing JPA annotations through ClassAnnotations, AnnotationData and
 * AnnotationUtil, and the helpers of EclipseTypeUtil, against one Java project built once from
 * sources. entities() writes minimal javax.persistence annotation types, two small classes and
 * a.Order, whose type, getter and two-fragment field carry the annotations under test. Every test
 * makes its own ClassAnnotations over a.Order and expects the annotations exactly as entities()
 * wrote them. Edits are checked through the text of that object's syntax tree.
 */
package oracle.eclipse.tools.orm.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.eclipse.tools.orm.internal.mapping.AnnotationData;
import oracle.eclipse.tools.orm.internal.mapping.AnnotationUtil;
import oracle.eclipse.tools.orm.internal.mapping.ClassAnnotations;
import oracle.eclipse.tools.orm.internal.util.EclipseTypeUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JPA annotations read and edited in a project's sources, and EclipseTypeUtil. */
public class AnnotationsTest {

	/**
	 * Annotation names are compared fully qualified, so every constant is built on this package
	 * prefix.
	 */
	private static final String P = "javax.persistence.";
	private static final String ENTITY = P + "Entity", TABLE = P + "Table", COLUMN = P + "Column", ID = P + "Id",
			ONE_TO_MANY = P + "OneToMany", NAMED_QUERY = P + "NamedQuery", NAMED_QUERIES = P + "NamedQueries";

	private static IJavaProject javaProject;
	private static IProject project;

	/**
	 * Creates the missing folders before the file. For src/a/Order.java the full path
	 * /P/src/a/Order.java has 4 segments, so i takes 2 and 3 and the loop makes src, then src/a;
	 * the bound leaves out the file's own segment.
	 */
	private static void source(String path, String text) throws Exception {
		IFile file = project.getFile("src/" + path);
		for (int i = 2; i < file.getFullPath().segmentCount(); i++) {
			if (!project.getFolder(file.getFullPath().uptoSegment(i).removeFirstSegments(1)).exists()) {
				project.getFolder(file.getFullPath().uptoSegment(i).removeFirstSegments(1)).create(true, true, null);
			}
		}
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
	}

	@BeforeAll
	public static void entities() throws Exception {
		javaProject = Fixtures.javaProject();
		project = javaProject.getProject();
		// Each declaration starts with the type name and a space, which names its file: "Id { }"
		// becomes javax/persistence/Id.java. Defaults let a.Order leave members out.
		for (String declaration : new String[] { "Entity { String name() default \"\"; }",
				"Table { String name() default \"\"; UniqueConstraint[] uniqueConstraints() default {}; }",
				"UniqueConstraint { String[] columnNames(); }", "Id { }",
				"Column { String name() default \"\"; boolean nullable() default true; int length() default 255; }",
				"OneToMany { FetchType fetch() default FetchType.EAGER; Class targetEntity() default void.class; }",
				"NamedQuery { String name(); String query(); }", "NamedQueries { NamedQuery[] value(); }" }) {
			source("javax/persistence/" + declaration.substring(0, declaration.indexOf(' ')) + ".java",
					"package javax.persistence; public @interface " + declaration);
		}
		source("javax/persistence/FetchType.java", "package javax.persistence; public enum FetchType { LAZY, EAGER }");
		// a.Order sets n to 2 + 3, which memberValuesOfEveryKind expects back as the folded value
		// 5.
		source("a/Info.java", "package a; public @interface Info { char c(); int n(); }");
		// Line carries a single NamedQuery without the NamedQueries container.
		source("a/Line.java", "package a; @javax.persistence.NamedQuery(name = \"line\", query = \"q\") public class Line { }");
		// The declaration int id, code gives two fields sharing the same annotations, note has
		// none, and the wildcard import resolves the simple names.
		source("a/Order.java", "package a;\nimport javax.persistence.*;\n"
				+ "@Entity(name = \"Order\")\n"
				+ "@Table(name = \"ORDERS\", uniqueConstraints = @UniqueConstraint(columnNames = { \"A\", \"B\" }))\n"
				+ "@NamedQueries({ @NamedQuery(name = \"all\", query = \"q1\"), @NamedQuery(name = \"one\", query = \"q2\") })\n"
				+ "@Info(c = 'x', n = 2 + 3)\n"
				+ "public class Order {\n"
				+ "  @Id @Column(name = \"ID\", nullable = false, length = 10) int id, code;\n"
				+ "  String note;\n"
				+ "  @OneToMany(fetch = FetchType.LAZY, targetEntity = Line.class) public java.util.List getLines() { return null; }\n"
				+ "}\n");
	}

	/**
	 * A new ClassAnnotations on each call, so a test's edits stay in its own object.
	 */
	private static ClassAnnotations order() throws Exception {
		return new ClassAnnotations("a.Order", project);
	}

	private static List<Object> names(List annotations) {
		List<Object> names = new ArrayList<>();
		for (Object annotation : annotations) {
			names.add(((AnnotationData) annotation).getName());
		}
		return names;
	}

	private static List<Object> values(List annotations, String member) {
		List<Object> values = new ArrayList<>();
		for (Object annotation : annotations) {
			values.add(((AnnotationData) annotation).getMemberValue(member));
		}
		return values;
	}

	/**
	 * The tree's toString writes members without spaces, as name="NOTE", the form the source
	 * assertions expect.
	 */
	private static String source(ClassAnnotations annotations) {
		return annotations.getCompilationUnitNode().toString();
	}

	@Test
	public void readsTheAnnotationsOfTheTypeItsGettersAndFields() throws Exception {
		ClassAnnotations order = order();
		// Type annotations come in source order with full names; a.Info keeps its own package.
		assertEquals(List.of(ENTITY, TABLE, NAMED_QUERIES, "a.Info"), names(order.getTypeAnnotations()));
		assertEquals(List.of(ONE_TO_MANY), names(order.getClassMemberAnnotations("getLines", null)));
		assertEquals(List.of(ID, COLUMN), names(order.getClassMemberAnnotations(null, "id")));
		assertEquals("Order", order.getTypeAnnotation(ENTITY).getStrMemberValue("name"));
	}

	@Test
	public void memberValuesOfEveryKind() throws Exception {
		ClassAnnotations order = order();
		AnnotationData column = order.getClassMemberAnnotation(null, "id", COLUMN);
		// Values come back by kind: 10 and false as literals, the char as 'x', an enum constant
		// and a class literal as qualified name strings, a nested annotation as AnnotationData and
		// an array as a list.
		assertEquals(10, column.getMemberValue("length"));
		assertEquals(false, column.getMemberValue("nullable"));
		assertEquals('x', order.getTypeAnnotation("a.Info").getMemberValue("c"));
		assertEquals(5, order.getTypeAnnotation("a.Info").getMemberValue("n"));
		AnnotationData lines = order.getClassMemberAnnotation("getLines", null, ONE_TO_MANY);
		assertEquals(P + "FetchType.LAZY", lines.getMemberValue("fetch"));
		assertEquals("a.Line", lines.getMemberValue("targetEntity"));
		// uniqueConstraints is written as one annotation without braces, so
		// getAnnotationMemberValue returns it directly.
		AnnotationData constraint = order.getTypeAnnotation(TABLE).getAnnotationMemberValue("uniqueConstraints");
		assertEquals(P + "UniqueConstraint", constraint.getName());
		assertEquals(List.of("A", "B"), constraint.getListMemberValue("columnNames"));
		assertEquals(List.of("all", "one"), values(order.getTypeAnnotation(NAMED_QUERIES).getListMemberValue("value"), "name"));
	}

	@Test
	public void containerListsSingleMemberAndMarkerAnnotationsAndFieldFragments() throws Exception {
		ClassAnnotations order = order();
		// getTypeAnnotations(container, element) gives the elements inside the container on
		// a.Order, names all and one, and on a.Line, which has no container, the lone NamedQuery,
		// name line.
		assertEquals(List.of("all", "one"), values(order.getTypeAnnotations(NAMED_QUERIES, NAMED_QUERY), "name"));
		assertEquals(List.of("line"), values(new ClassAnnotations("a.Line", project).getTypeAnnotations(NAMED_QUERIES, NAMED_QUERY), "name"));
		assertEquals(Set.of("value"), order.getTypeAnnotation(NAMED_QUERIES).getMemberNames());
		assertTrue(order.getClassMemberAnnotation(null, "id", ID).getMemberNames().isEmpty());
		assertEquals(order.getClassMemberAnnotations(null, "id"), order.getClassMemberAnnotations(null, "code"));
	}

	@Test
	public void unknownClassOrClassWithoutSourceThrows() {
		// A type absent from the project and java.lang.String, seen only through the JRE jar, fail
		// with different messages, told apart by substring.
		assertTrue(assertThrows(Exception.class, () -> new ClassAnnotations("a.Missing", project)).getMessage().contains("does not exist"));
		assertTrue(assertThrows(Exception.class, () -> new ClassAnnotations("java.lang.String", project)).getMessage().contains("source code"));
	}

	@Test
	public void editsBecomeTheNewSource() throws Exception {
		ClassAnnotations order = order();
		order.ensureClassMemberAnnotation(null, "note", COLUMN).setMemberValue("name", "NOTE");
		assertTrue(source(order).contains("@Column(name=\"NOTE\") String note;"), source(order));
	}

	@Test
	public void ensureReusesWhereNewAdds() throws Exception {
		ClassAnnotations order = order();
		// ensure returns the existing object when present; new always appends another, so Entity
		// appears twice, the new one last, and code, sharing id's declaration, lists Column twice.
		assertSame(order.getTypeAnnotation(ENTITY), order.ensureTypeAnnotation(ENTITY));
		assertSame(order.getClassMemberAnnotation(null, "id", COLUMN), order.ensureClassMemberAnnotation(null, "id", COLUMN));
		order.newTypeAnnotation(ENTITY);
		order.newClassMemberAnnotation(null, "id", COLUMN);
		assertEquals(List.of(ENTITY, TABLE, NAMED_QUERIES, "a.Info", ENTITY), names(order.getTypeAnnotations()));
		assertEquals(List.of(ID, COLUMN, COLUMN), names(order.getClassMemberAnnotations(null, "code")));
	}

	@Test
	public void markerBecomesNormalAndMembersAreReplacedOrRemoved() throws Exception {
		ClassAnnotations order = order();
		// Setting a member on the marker @Id makes it a normal annotation, though the Id declared
		// above has no members. The expected text puts it after @Column, whose name is replaced in
		// place and whose nullable, set to null, is removed while length stays.
		order.getClassMemberAnnotation(null, "id", ID).setMemberValue("name", "K");
		AnnotationData column = order.getClassMemberAnnotation(null, "id", COLUMN);
		column.setMemberValue("name", "PK");
		column.setMemberValue("nullable", null);
		assertTrue(source(order).contains("@Column(name=\"PK\",length=10) @Id(name=\"K\") int id, code;"), source(order));
		assertEquals("K", order.getClassMemberAnnotation(null, "code", ID).getMemberValue("name"));
	}

	@Test
	public void nestedListClassAndEnumValuesAddTheirImports() throws Exception {
		ClassAnnotations order = order();
		AnnotationData lines = order.getClassMemberAnnotation("getLines", null, ONE_TO_MANY);
		// CLASS_SUBTYPE writes the string as a class literal and ENUM_SUBTYPE as a constant, each
		// importing its type and using the simple name: Other.class and Kind.ONE. Imports follow
		// the order of the edits; members keep their source order.
		lines.setMemberValue("targetEntity", "b.Other", AnnotationData.CLASS_SUBTYPE);
		lines.setMemberValue("fetch", "b.Kind.ONE", AnnotationData.ENUM_SUBTYPE);
		// newMemberValueAnnotation builds an annotation attached to no member, for use as a value.
		// A one-item list is written as an array initializer, and the same annotation set as
		// Entity's name appears in both places.
		AnnotationData constraint = order.newMemberValueAnnotation(P + "UniqueConstraint");
		constraint.setMemberValue("columnNames", List.of("C"));
		order.getTypeAnnotation(TABLE).setMemberValue("uniqueConstraints", List.of(constraint));
		order.getTypeAnnotation(ENTITY).setMemberValue("name", constraint);
		String source = source(order);
		assertTrue(source.contains("import b.Other;\nimport b.Kind;"), source);
		assertTrue(source.contains("@OneToMany(fetch=Kind.ONE,targetEntity=Other.class)"), source);
		assertTrue(source.contains("uniqueConstraints={@UniqueConstraint(columnNames={\"C\"})})"), source);
		assertTrue(source.contains("@Entity(name=@UniqueConstraint(columnNames={\"C\"}))"), source);
	}

	@Test
	public void deletingByNameSets() throws Exception {
		ClassAnnotations order = order();
		// Deletion takes a set of full names; deleting @Id through code removes it from the shared
		// declaration, leaving id only Column.
		order.deleteTypeAnnotations(Set.of(ENTITY, TABLE));
		order.deleteClassMemberAnnotations(null, "code", Set.of(ID));
		assertEquals(List.of(NAMED_QUERIES, "a.Info"), names(order.getTypeAnnotations()));
		assertEquals(List.of(COLUMN), names(order.getClassMemberAnnotations(null, "id")));
		assertFalse(source(order).contains("@Entity") || source(order).contains("@Id"), source(order));
	}

	@Test
	public void syncCreatesOrKeepsWithATagAndDeletesWithout() throws Exception {
		ClassAnnotations order = order();
		// With a non-null tag, sync keeps the existing annotation or creates one, as note gets
		// @Id; with a null tag it deletes and returns null, leaving note's line bare.
		assertSame(order.getTypeAnnotation(ENTITY), AnnotationUtil.syncTypeAnnotation(ENTITY, "tag", order));
		assertEquals(P + "Id", AnnotationUtil.syncClassMemberAnnotation(null, "note", ID, "tag", order).getName());
		assertNull(AnnotationUtil.syncTypeAnnotation(ENTITY, null, order));
		assertNull(AnnotationUtil.syncClassMemberAnnotation(null, "note", ID, null, order));
		assertNull(order.getTypeAnnotation(ENTITY));
		assertTrue(source(order).contains("\n  String note;"), source(order));
		assertFalse(source(order).contains("@Entity"));
	}

	@Test
	public void typeUtilFindsDeclarationsMakesNamesAndImportsAndChecksTypes() throws Exception {
		CompilationUnit unit = order().getCompilationUnitNode();
		// The package part is not matched: x.Order still finds the type declared in package a.
		assertEquals("Order", EclipseTypeUtil.findTypeDeclaration(unit, "x.Order").getName().getIdentifier());
		assertEquals("getLines", EclipseTypeUtil.findMethodDeclaration(unit, "getLines").getName().getIdentifier());
		VariableDeclarationFragment code = EclipseTypeUtil.findFieldDeclaration(unit, "code");
		assertEquals("code", code.getName().getIdentifier());
		assertSame(unit, EclipseTypeUtil.getNodeCompilationUnit(code));
		assertThrows(IllegalArgumentException.class, () -> EclipseTypeUtil.newName("a..b", unit.getAST()));
		// With true the type is imported and its simple name returned; with false the last segment
		// is a member, so b.Kind.ONE gives Kind.ONE and imports b.Kind.
		assertEquals("Other", EclipseTypeUtil.newName("b.Other", true, unit).getFullyQualifiedName());
		assertEquals("Kind.ONE", EclipseTypeUtil.newName("b.Kind.ONE", false, unit).getFullyQualifiedName());
		// False both for b.Other, imported two lines above, and for javax.persistence.Column,
		// which the unit's wildcard import covers.
		assertFalse(EclipseTypeUtil.addImport("b.Other", unit));
		assertFalse(EclipseTypeUtil.addImport(COLUMN, unit));
		assertTrue(unit.toString().contains("import b.Other;\nimport b.Kind;"), unit.toString());
		// A type must exist and, when a second name is given, be a subtype of it: int passes,
		// a.Missing fails, and a.Line is not an a.Order.
		assertTrue(EclipseTypeUtil.isValidType(javaProject, "int", null));
		assertTrue(EclipseTypeUtil.isValidType(javaProject, "a.Order", "java.lang.Object"));
		assertFalse(EclipseTypeUtil.isValidType(javaProject, "a.Line", "a.Order"));
		assertFalse(EclipseTypeUtil.isValidType(javaProject, "a.Missing", null));
		// The working copy holds the given text at the path its package and name give under src:
		// c.New becomes src/c/New.java.
		ICompilationUnit copy = EclipseTypeUtil.newCompilationUnitWorkingCopy(javaProject, "c.New", "class New { }".toCharArray());
		assertEquals("class New { }", copy.getSource());
		assertEquals(project.getFullPath().append("src/c/New.java"), copy.getPath());
	}
}
