// Stand-in for the host application's rule-file information, read from the rule file's text by a plain line
// reader (no CGA compiler): '@Name(args)' lines before a declaration are its annotations, 'attr name = literal'
// is an attribute typed by its literal, 'Name -->' or 'Name(params) -->' is a rule.
package com.esri.prt.clients.ce;

import com.esri.cgac.AbstractRuleFileInfo;
import com.esri.lang.cga.ast.ITypedNode.CGAType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleFileInfo extends AbstractRuleFileInfo {

	private static final Pattern ANNOTATION = Pattern.compile("(@\\w+)\\s*(?:\\((.*?)\\))?\\s*(?=@|$)");
	private static final Pattern ATTR = Pattern.compile("attr\\s+(\\w+)\\s*(?:\\((.*?)\\))?\\s*=\\s*(.*?)\\s*$");
	private static final Pattern RULE = Pattern.compile("(\\w+)\\s*(?:\\((.*?)\\))?\\s*-->.*");

	private final List<CGAEntry> attributes = new ArrayList<>();

	private final List<CGAEntry> rules = new ArrayList<>();

	public RuleFileInfo(String text) {
		Map<String, String> annotations = new HashMap<>();
		for (String line : text.split("\\R")) {
			line = line.trim();
			Matcher m;
			if (line.startsWith("@")) {
				for (m = ANNOTATION.matcher(line); m.find();) {
					annotations.put(m.group(1), m.group(2) == null ? "" : m.group(2).trim());
				}
			} else if ((m = ATTR.matcher(line)).matches()) {
				attributes.add(new CGAEntry(m.group(1), typeOf(m.group(3)), parameters(m.group(2)), annotations));
				annotations = new HashMap<>();
			} else if ((m = RULE.matcher(line)).matches()) {
				rules.add(new CGAEntry(m.group(1), CGAType.VOID, parameters(m.group(2)), annotations));
				annotations = new HashMap<>();
			}
		}
	}

	private static List<String> parameters(String list) {
		return list == null || list.isBlank() ? List.of() : Arrays.asList(list.split("\\s*,\\s*"));
	}

	private static CGAType typeOf(String literal) {
		boolean array = literal.startsWith("[");
		String first = array ? literal.substring(1).trim() : literal;
		if (first.startsWith("\"")) {
			return array ? CGAType.STRA : CGAType.STR;
		}
		if (first.startsWith("true") || first.startsWith("false")) {
			return array ? CGAType.BOOLA : CGAType.BOOL;
		}
		if (first.matches("[-+]?\\.?\\d.*")) {
			return array ? CGAType.FLOATA : CGAType.FLOAT;
		}
		return CGAType.VOID;
	}

	public List<CGAEntry> getAttributes() {
		return attributes;
	}

	public List<CGAEntry> getRules() {
		return rules;
	}
}
