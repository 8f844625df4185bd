// Stand-in for the host application's list of CGA problems.
package com.esri.lang.cga;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CGAProblems {

	private final List<CGAProblem> problems = new ArrayList<>();

	public void add(CGAProblem problem) {
		problems.add(problem);
	}

	public boolean has(int severity) {
		return !getAll(severity).isEmpty();
	}

	public Collection<CGAProblem> getAll(int severity) {
		return problems.stream().filter(p -> p.getSeverity() == severity).toList();
	}
}
