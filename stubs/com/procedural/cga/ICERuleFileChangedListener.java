// Stand-in for the host application's rule-file listener.
package com.procedural.cga;

public interface ICERuleFileChangedListener {

	void changed(CERuleFile ruleFile);
}
