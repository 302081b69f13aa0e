// Stand-in for the host's general constants interface (com.applimation.constants.InformiaConstants).
package com.applimation.constants;

public interface InformiaConstants {
}
