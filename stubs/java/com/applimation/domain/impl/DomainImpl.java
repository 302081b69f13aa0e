// Stand-in for the host's base class of its domain beans (com.applimation.domain.impl.DomainImpl).
package com.applimation.domain.impl;

import java.io.Serializable;

public class DomainImpl implements Serializable {

	private static final long serialVersionUID = 1L;
}
