/*
 * Shared helpers for the visual CGA translation: CGA token strings looked up from
 * CGACommon.tokenText, JSON load and save of the visual graph file through the Eclipse workspace
 * resource API, and conversion of node values into CGA literal text. valueObjectToString is
 * recursive, so array elements pass back through the scalar branches and get the same number
 * formatting and string escaping as single values.
 */
package com.esri.vcga.service.datatypes;

import com.esri.lang.cga.ast.CGACommon;
import com.esri.vcga.Activator;
import com.esri.webview.JsonConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.corebounce.rcp.Log;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

public class VCGACommon {
	
	private static final Log log = Activator.getDefault().log;
	
	/**
	 * Plain keywords not taken from the token table; START is appended after a component name and
	 * DOT by VisualCGAComponentNode to refer to the imported start rule.
	 */
	public static final String ATTR = "attr";
	public static final String START = "start";
	public static final String CONST = "const";

	// Indices into the CGA token table
	public static final String DOT = CGACommon.tokenText[22];
	public static final String IMPORT = CGACommon.tokenText[54];
	public static final String RULE_DEFINITION = CGACommon.tokenText[78];

	public static final String EQUALS = CGACommon.tokenText[44];
	public static final String COLON = CGACommon.tokenText[14];

	public static final String STRING_QUOTE = String.valueOf('"');
	public static final String PROP_OPEN = CGACommon.tokenText[76];
	public static final String PROP_CLOSE = CGACommon.tokenText[73];
	public static final String COMMA = String.valueOf(',');
	public static final String SEMICOLON = CGACommon.tokenText[84];

	public static final String ARRAY_OPEN = CGACommon.tokenText[95];
	public static final String ARRAY_CLOSE = CGACommon.tokenText[94];
	public static final String CASE = CGACommon.tokenText[11];
	public static final String ELSE = CGACommon.tokenText[42];
	public static final String NIL = CGACommon.tokenText[65];
	public static final String EQUAL = CGACommon.tokenText[43];
	
	public static final String BYPASSED_LEAF = "Bypassed.";
	public static final String LEAF_SHAPE = "Leaf.";
	public static final String UNDERSCORE = "_";
	
	/**
	 * Returns null both when the file does not exist and when reading or JSON mapping fails;
	 * failures are logged as severe first, so null is the caller's only signal.
	 */
	public static VisualCGAFileContents deserializeVisualCGAFile(IFile resource)
	{
		if (resource.exists()) {
			try {
				return (VisualCGAFileContents) JsonConverter.deserializeJsonToJavaObject(
						resource.getContents(), VisualCGAFileContents.class);
			} catch (IOException | CoreException e) {
				log.severe(null, e);
				return null;
			}
		}
		return null;
	} 
	
	/**
	 * Writes the object as UTF-8 JSON, replacing an existing file's contents (force set, no local
	 * history kept) or creating the file; any failure is logged and rethrown unchecked as
	 * IllegalStateException, so a save never fails silently.
	 */
	public static void serializeVisualCGAFile(VisualCGAFileContents object, IFile resource)
	{
		try {
			String code = JsonConverter.serializeJavaObjectToJson(object);
			if (resource.exists()) {
				resource.setContents(new ByteArrayInputStream(
						code.getBytes(StandardCharsets.UTF_8)), true, false, null);
			} else {
				resource.create(new ByteArrayInputStream(
						code.getBytes(StandardCharsets.UTF_8)), true, null);
			}
		} catch (IOException | CoreException e) {
			log.severe(null, e);
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns null for null and for any type not listed, such as Long or Float, so callers must
	 * check the result.
	 */
	public static String valueObjectToString(Object value)
	{
		if (value instanceof Boolean booleanValue) {
			return Boolean.toString(booleanValue);
		}
		
		if (value instanceof Integer integerValue) {
			return Integer.toString(integerValue);
		}
		
		if (value instanceof Double doubleValue) {
			if (!Double.isFinite(doubleValue)) throw new IllegalArgumentException("Only finite number values are allowed");
			// Whole doubles within long range print without a fraction: 3.0 gives 3, 2.5 stays
			// 2.5, and 1e20 exceeds Long.MAX_VALUE so it prints as 1.0E20.
			if ((Math.floor(doubleValue) == doubleValue) && (doubleValue <= Long.MAX_VALUE && doubleValue >= Long.MIN_VALUE)) {
				return Long.toString(doubleValue.longValue());
			} else {
				return Double.toString(doubleValue);
			}
		}
		
		if (value instanceof String stringValue) {
			// Backslashes are doubled before quotes are escaped, because the reverse order would
			// double the backslash added for each quote; the text a"b becomes "a\"b" and a\b
			// becomes "a\\b".
			return STRING_QUOTE + stringValue.replace("\\", "\\\\").replace(STRING_QUOTE, "\\" + STRING_QUOTE) + STRING_QUOTE;
		}
		
		if (value instanceof Boolean[][] booleanArrayValue) {
			// An empty outer array has no rows to print, so a typed empty-array call is emitted
			// instead; a non-empty array whose rows are empty still takes the bracket form.
			if (booleanArrayValue.length == 0) return "boolArray()";
			ArrayList<String> rows = new ArrayList<>();
			for (final Boolean[] row : booleanArrayValue) {
				ArrayList<String> numbers = new ArrayList<>();
				for (final Boolean number : row) {
					numbers.add(valueObjectToString(number.booleanValue()));
				}
				String rowString = String.join(COMMA, numbers);
				rows.add(rowString);
			}
			// Elements within a row are joined by COMMA and rows by SEMICOLON, all between
			// ARRAY_OPEN and ARRAY_CLOSE.
			return ARRAY_OPEN + String.join(SEMICOLON, rows) + ARRAY_CLOSE;
		}
		
		if (value instanceof Double[][] doubleArrayValue) {
			if (doubleArrayValue.length == 0) return "floatArray()";
			ArrayList<String> rows = new ArrayList<>();
			for (final Double[] row : doubleArrayValue) {
				ArrayList<String> numbers = new ArrayList<>();
				for (final Double number : row) {
					numbers.add(valueObjectToString(number));
				}
				String rowString = String.join(COMMA, numbers);
				rows.add(rowString);
			}
			return ARRAY_OPEN + String.join(SEMICOLON, rows) + ARRAY_CLOSE;
		}
		
		if (value instanceof String[][] stringArrayValue) {
			if (stringArrayValue.length == 0) return "stringArray()";
			ArrayList<String> rows = new ArrayList<>();
			for (final String[] row : stringArrayValue) {
				ArrayList<String> strings = new ArrayList<>();
				for (final String string : row) {
					strings.add(valueObjectToString(string));
				}
				String rowString = String.join(COMMA, strings);
				rows.add(rowString);
			}
			return ARRAY_OPEN + String.join(SEMICOLON, rows) + ARRAY_CLOSE;
		}
		
		return null;
	}

}
