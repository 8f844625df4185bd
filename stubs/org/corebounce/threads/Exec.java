// Stand-in for the host application's execution modes.
package org.corebounce.threads;

public enum Exec {
	SYNC, ASYNC
}
