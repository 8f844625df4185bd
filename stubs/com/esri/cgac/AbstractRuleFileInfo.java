// Stand-in for the host application's rule-file information: the entries (attributes, rules) of a rule file.
package com.esri.cgac;

import com.esri.lang.cga.ast.ITypedNode;

import java.util.List;
import java.util.Map;

public abstract class AbstractRuleFileInfo {

	public static class CGAEntry {

		private final String name;

		private final ITypedNode.CGAType returnType;

		private final List<String> parameters;

		/* annotation label ("@Name") to its argument text */
		private final Map<String, String> annotations;

		public CGAEntry(String name, ITypedNode.CGAType returnType, List<String> parameters, Map<String, String> annotations) {
			this.name = name;
			this.returnType = returnType;
			this.parameters = parameters;
			this.annotations = annotations;
		}

		public String getName() {
			return name;
		}

		public String getFQName() {
			return name;
		}

		public ITypedNode.CGAType getReturnType() {
			return returnType;
		}

		/**
		 * @return the annotation's argument text ("" without arguments), or null when the entry has no such annotation
		 */
		public String getAnnotation(String label) {
			return annotations.get(label);
		}

		/**
		 * @return true: the entries read are those declared in the rule file itself
		 */
		public boolean isLocal() {
			return true;
		}

		public String getStyle() {
			return "Default";
		}

		public List<String> getParameters() {
			return parameters;
		}
	}
}
