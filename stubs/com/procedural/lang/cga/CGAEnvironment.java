// Stand-in for the host application's CGA environment of a rule file: its problems.
package com.procedural.lang.cga;

import com.esri.lang.cga.CGAFunctionEnvironment;
import com.esri.lang.cga.CGAProblems;

public class CGAEnvironment implements CGAFunctionEnvironment {

	private final CGAProblems problems = new CGAProblems();

	@Override
	public CGAProblems getProblems() {
		return problems;
	}
}
