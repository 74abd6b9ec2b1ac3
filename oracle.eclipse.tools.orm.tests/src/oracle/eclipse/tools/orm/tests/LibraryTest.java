/*
 * Exercises the plug-in's small helpers, one area per test: ColumnAttributes setters and copying,
 * DataType kinds, display names and equality, TypeUtil and ObjectUtil name handling, SerializeUtil
 * round trips, and logging through OrmToolsPlugin. Each test builds its own objects and asserts on
 * the results. The last test also reads the platform log file after logging to it.
 */
package oracle.eclipse.tools.orm.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.orm.internal.OrmToolsPlugin;
import oracle.eclipse.tools.orm.internal.mapping.ColumnAttributes;
import oracle.eclipse.tools.orm.internal.util.DataType;
import oracle.eclipse.tools.orm.internal.util.ObjectUtil;
import oracle.eclipse.tools.orm.internal.util.SerializeUtil;
import oracle.eclipse.tools.orm.internal.util.TypeUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;

/** Column attributes, data types, utilities and the plug-in's log. */
public class LibraryTest {

	@Test
	public void columnAttributesParseNumbersAndCopyEachAttribute() {
		ColumnAttributes column = new ColumnAttributes();
		// A new column reports nullable as unset; setting it, even to false, marks it set.
		assertFalse(column.isSetNullable());
		column.setNullable(false);
		assertTrue(column.isSetNullable());
		assertFalse(column.isNullable());
		column.setName("A");
		// Setting the name twice keeps the last value, B, which is checked on the original after
		// the copy changes.
		column.setName("B");
		// Length takes the leading digits, so "255abc" gives 255; "x" has none and gives precision
		// 0, yet precision still counts as set.
		column.setLength("255abc");
		column.setPrecision("x");
		column.setScale(3);
		assertEquals(255, column.getLength());
		assertTrue(column.isSetPrecision());
		assertEquals(0, column.getPrecision());
		// The copy holds its own attributes, so setting its name to C leaves the original at B,
		// and attributes never set, such as unique, stay unset in the copy.
		ColumnAttributes copy = new ColumnAttributes(column);
		copy.getAnnotationAttribute("name").attrValue = "C";
		assertEquals("B", column.getName());
		assertEquals(3, copy.getScale());
		assertFalse(copy.isSetUnique());
	}

	@Test
	public void dataTypesTakeTheirKindsFromNamesAndClasses() {
		// Primitive names and wrapper class names both count as numeric.
		assertTrue(new DataType("int").isNumeric() && new DataType("java.lang.Long").isNumeric());
		assertTrue(new DataType("boolean").isBoolean() && new DataType("java.lang.String").isString());
		DataType lines = new DataType("java.util.List");
		// With List associated to an element type the display name becomes generic and shows the
		// nested-class $ as a dot, while the dependency keeps the binary name.
		lines.associateClass(List.class, new DataType("a.Outer$Line"));
		assertEquals("List<Outer.Line>", lines.getDisplayName(true));
		assertEquals("a.Outer$Line", lines.getDependencyTypeName());
		DataType map = new DataType("java.util.Map");
		// A Map with a value type reports unknown fields, and with false its display name is the
		// bare qualified class name.
		map.associateClass(Map.class, new DataType("a.Line"));
		assertTrue(map.isUnknownFields());
		assertEquals("java.util.Map", map.getDisplayName(false));
		DataType array = new DataType("int[]");
		// An int array displays with a space before the brackets and has no dependency type.
		array.setArray(new DataType("int"));
		assertEquals("int []", array.getDisplayName(true));
		assertNull(array.getDependencyTypeName());
		DataType date = new DataType("java.util.Date");
		date.associateClass(Date.class, null);
		assertTrue(date.isDate());

		DataType order = new DataType("a.Order");
		order.addField(new DataType.Field("id", new DataType("int")));
		order.addField(new DataType.Field("line", new DataType("a.Line")));
		// The filter hides id only from getDisplayFields; dependsOn still finds the field type
		// a.Line and the type's own name.
		order.setDisplayFilter(field -> !field.getName().equals("id"));
		assertEquals("[line]", order.getDisplayFields().toString());
		assertTrue(order.dependsOn("a.Line") && order.dependsOn("a.Order") && !order.dependsOn("a.Other"));
		order.setSynthetic(true);
		DataType same = new DataType("a.Order");
		// Equal hash codes for an empty a.Order, but equality also compares fields and holds once
		// both carry the same two; the synthetic flag on one side does not prevent it.
		assertEquals(same.hashCode(), order.hashCode());
		assertNotEquals(order, same);
		same.addField(new DataType.Field("id", new DataType("int")));
		same.addField(new DataType.Field("line", new DataType("a.Line")));
		assertEquals(order, same);
		// After setLoaded(false) the List type is not enumerable, and asking for its fields
		// returns an empty list and leaves it reported as loaded.
		lines.setLoaded(false);
		assertFalse(lines.isEnumerable());
		assertTrue(lines.getFields().isEmpty() && lines.isLoaded());
	}

	@Test
	public void typeUtilMapsPrimitivesQualifiesAndConvertsJniNames() {
		assertTrue(TypeUtil.isPrimitive("char"));
		// void does not count as primitive, and neither does a wrapper class name.
		assertFalse(TypeUtil.isPrimitive("void") || TypeUtil.isPrimitive("java.lang.Integer"));
		assertEquals("java.lang.Character", TypeUtil.primitiveToClass("char"));
		// qualify adds java.lang only to names it knows there and leaves Foo alone.
		assertEquals("java.lang.StringBuffer", TypeUtil.qualify("StringBuffer"));
		assertEquals("Foo", TypeUtil.qualify("Foo"));
		assertEquals("Integer", TypeUtil.displayName("java.lang.Integer"));
		// Array names convert both ways with JNI descriptors: object arrays as [L…; and primitives
		// by letter, J for long and Z for boolean; an unknown letter such as Q comes back
		// unchanged.
		assertEquals("[Ljava.lang.String;", TypeUtil.signatureToJniName("java.lang.String[]"));
		assertEquals("[J", TypeUtil.signatureToJniName("long[]"));
		assertEquals("java.lang.String[]", TypeUtil.jniToSignatureName("[Ljava.lang.String;"));
		assertEquals("boolean[]", TypeUtil.jniToSignatureName("[Z"));
		assertEquals("[Q", TypeUtil.jniToSignatureName("[Q"));
		// Collection classes count as enumerable, String does not.
		assertTrue(TypeUtil.isEnumerableClass(ArrayList.class) && !TypeUtil.isEnumerableClass(String.class));
	}

	@Test
	public void objectUtilSplitsNamesComparesAndSerializeUtilRoundTrips() throws Exception {
		assertEquals("a.b", ObjectUtil.getPackageName("a.b.C"));
		// A name without a dot has no package and gives null.
		assertNull(ObjectUtil.getPackageName("C"));
		assertEquals("C", ObjectUtil.getClassName("a.b.C"));
		// Two nulls are equal; the three-argument form with true ignores case.
		assertTrue(ObjectUtil.equalObjects(null, null) && ObjectUtil.equalObjects("A", "a", true));
		assertFalse(ObjectUtil.equalObjects("A", "a") || ObjectUtil.equalObjects("A", null));
		// b sorts after A whether or not case is ignored, since 'b' is above 'A' as well; Integers
		// compare by value.
		assertTrue(ObjectUtil.compareTo("b", "A", true) > 0 && ObjectUtil.compareTo("b", "A", false) > 0);
		assertTrue(ObjectUtil.compareTo(1, 2, false) < 0);
		// The epoch is before now; null is not.
		assertTrue(ObjectUtil.isBeforeNow(new Date(0)) && !ObjectUtil.isBeforeNow(null));
		List<Object> list = List.of("a", 1, new Date(5));
		// serialize produces bytes that deSerialize reads back into an equal list of mixed types,
		// and serialize(null) gives null instead of bytes.
		assertEquals(list, SerializeUtil.deSerialize(new ObjectInputStream(new ByteArrayInputStream(SerializeUtil.serialize(list)))));
		assertNull(SerializeUtil.serialize(null));
	}

	@Test
	public void errorsReachThePlatformLog() throws Exception {
		// Both entries must be in the log file before it is read below.
		OrmToolsPlugin.logError("logged error message");
		OrmToolsPlugin.log(new IllegalStateException("logged exception message"));
		String log = Files.readString(Platform.getLogFileLocation().toFile().toPath());
		// The 4 in the !ENTRY line is the IStatus.ERROR severity, followed by code 0.
		assertTrue(log.contains("!ENTRY " + OrmToolsPlugin.PLUGIN_ID + " 4 0") && log.contains("!MESSAGE logged error message"), log);
		assertTrue(log.contains("!MESSAGE logged exception message") && log.contains("java.lang.IllegalStateException"), log);
		// With a null message the status takes its message from the cause.
		CoreException e = OrmToolsPlugin.createCoreException(null, new IllegalStateException("cause"));
		assertEquals(IStatus.ERROR, e.getStatus().getSeverity());
		assertEquals("cause", e.getStatus().getMessage());
	}
}
