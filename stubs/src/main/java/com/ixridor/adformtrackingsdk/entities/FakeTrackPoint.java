// Stand-in for FakeTrackPoint of the Adform tracking SDK (com.ixridor.adformtrackingsdk.entities),
// written for this project: no registry here serves it. The template that the kept
// general/AbstractHandler copies for each fake event.
package com.ixridor.adformtrackingsdk.entities;

import com.ixridor.adformtrackingsdk.TrackPoint;

public class FakeTrackPoint extends TrackPoint implements Cloneable {

    /** A shallow copy: setting the copy's id or type leaves the template as it is. */
    @Override
    public FakeTrackPoint clone() throws CloneNotSupportedException {
        return (FakeTrackPoint) super.clone();
    }
}
