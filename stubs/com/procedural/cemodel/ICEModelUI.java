// Stand-in for the host application's scene view type.
package com.procedural.cemodel;

public interface ICEModelUI {
}
