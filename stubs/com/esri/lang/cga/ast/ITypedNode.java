// Stand-in for the host application's CGA types.
package com.esri.lang.cga.ast;

public interface ITypedNode {

	enum CGAType {
		BOOL(Boolean.class), FLOAT(Double.class), STR(String.class),
		BOOLA(Boolean[].class), FLOATA(Double[].class), STRA(String[].class),
		/* no value type: rules and what the line reader can't type */
		VOID(Void.class);

		private final Class<?> type;

		CGAType(Class<?> type) {
			this.type = type;
		}

		public Class<?> toType() {
			return type;
		}
	}
}
