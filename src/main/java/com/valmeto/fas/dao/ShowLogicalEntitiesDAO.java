package com.valmeto.fas.dao;

import java.util.HashMap;

/**
 * Logical entities published to the data visualization server.
 */
public interface ShowLogicalEntitiesDAO {

	public HashMap<String, String> getPublishedEntities(int userId, String uri) throws Exception;
}
