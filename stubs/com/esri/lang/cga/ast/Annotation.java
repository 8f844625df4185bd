// Stand-in for the host application's CGA annotations, read from the argument text of an entry's annotations.
package com.esri.lang.cga.ast;

import com.esri.cgac.AbstractRuleFileInfo.CGAEntry;

import java.util.ArrayList;
import java.util.List;

public final class Annotation {

	public enum Enum {
		HIDDEN("@Hidden"), COLOR("@Color"), FILE("@File"), ANGLE_DEG("@Angle"), PERCENT("@Percent"), ENUM("@Enum"), START_RULE("@StartRule");

		public final String label;

		Enum(String label) {
			this.label = label;
		}
	}

	public static class FloatRange {
		public double min;
		public double max;
		public double stepsize;
		public boolean restricted = true;
	}

	private Annotation() {
	}

	public static boolean has(CGAEntry entry, String label) {
		return entry.getAnnotation(label) != null;
	}

	/**
	 * @return the string arguments of @Group
	 */
	public static String[] getGroupPath(CGAEntry entry) {
		List<String> path = new ArrayList<>();
		for (String arg : arguments(entry, "@Group")) {
			if (arg.startsWith("\"")) {
				path.add(arg.substring(1, arg.length() - 1));
			}
		}
		return path.toArray(new String[0]);
	}

	/**
	 * @return the number argument of @Group, else the largest order
	 */
	public static double getGroupOrder(CGAEntry entry) {
		return number(arguments(entry, "@Group"));
	}

	/**
	 * @return the argument of @Order, else the largest order
	 */
	public static double getOrder(CGAEntry entry) {
		return number(arguments(entry, "@Order"));
	}

	/**
	 * @return the @Range(min=…, max=…, stepsize=…, restricted=…) of a number, or null
	 */
	public static FloatRange getFloatRange(CGAEntry entry, Class<?> type) {
		if (!has(entry, "@Range") || type != Double.class) {
			return null;
		}
		FloatRange range = new FloatRange();
		for (String arg : arguments(entry, "@Range")) {
			String[] keyValue = arg.split("\\s*=\\s*");
			switch (keyValue[0]) {
				case "min": range.min = Double.parseDouble(keyValue[1]); break;
				case "max": range.max = Double.parseDouble(keyValue[1]); break;
				case "stepsize": range.stepsize = Double.parseDouble(keyValue[1]); break;
				case "restricted": range.restricted = Boolean.parseBoolean(keyValue[1]); break;
				default: break;
			}
		}
		return range;
	}

	private static double number(List<String> args) {
		for (String arg : args) {
			if (!arg.startsWith("\"")) {
				return Double.parseDouble(arg);
			}
		}
		return Double.MAX_VALUE;
	}

	/* the annotation's arguments, split at the commas outside strings */
	private static List<String> arguments(CGAEntry entry, String label) {
		List<String> args = new ArrayList<>();
		String text = entry.getAnnotation(label);
		if (text != null && !text.isEmpty()) {
			for (String arg : text.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
				args.add(arg.trim());
			}
		}
		return args;
	}
}
