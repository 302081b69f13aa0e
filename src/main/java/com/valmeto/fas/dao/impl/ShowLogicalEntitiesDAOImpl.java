/*
 * Builds the map of published entities that the given user also has archived in some repository.
 * Published entities come from the DataVisualizationService singleton for the uri. Their labels
 * are normalized by replaceSpecialCharacters so they can be compared with archived entity labels.
 * Repository ids come from a named query, and the ILMMetadataDAO bean supplies the user's archived
 * entities for each id. A published key is kept, with its original value, when its normalized
 * label equals an archived entity's normalized label.
 */
package com.valmeto.fas.dao.impl;

import com.applimation.factory.AMBeanFactory;
import com.applimation.jdbc.AMJdbcTemplate;
import com.valmeto.fas.dao.ILMMetadataDAO;
import com.valmeto.fas.dao.ShowLogicalEntitiesDAO;
import com.valmeto.services.DataVisualizationService;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public class ShowLogicalEntitiesDAOImpl implements ShowLogicalEntitiesDAO {
	private AMJdbcTemplate amJdbcTemplate;
	private int homePlatformId = 1;

	public HashMap<String, String> getPublishedEntities(int userId, String uri) throws Exception {
		// Result map. It holds only matched entries, while publisedEntitiesMap holds everything
		// the service returned.
		HashMap publishedEntitiesMap = new HashMap();
		DataVisualizationService dataVisualizationService = DataVisualizationService.getInstance();
		HashMap publisedEntitiesMap = dataVisualizationService.getPublishedEntities(uri);
		// Same keys as publisedEntitiesMap but with normalized labels, e.g. "Sales Order" becomes
		// "Sales_Order".
		HashMap normalizedEntitiesMap = new HashMap();
		Iterator iterator = null;
		if(!publisedEntitiesMap.isEmpty()) {
			iterator = publisedEntitiesMap.entrySet().iterator();

			while(iterator.hasNext()) {
				Map.Entry entry1 = (Map.Entry)iterator.next();
				normalizedEntitiesMap.put((String)entry1.getKey(), replaceSpecialCharacters((String) entry1.getValue()));
			}
		}

		// REP_ID is read as a String and later parsed with Integer.parseInt, so a non-numeric id
		// throws NumberFormatException.
		List rows = (List)this.amJdbcTemplate.query("XA#SELECT_FAS_REP_ID#SELECT", this.homePlatformId, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				String row = rs.getString("REP_ID");
				return row;
			}
		});
		if(!rows.isEmpty()) {
			Iterator itr = rows.iterator();

			while(true) {
				while(itr.hasNext()) {
					String repId = (String)itr.next();
					ILMMetadataDAO ilmMetadataDAO = (ILMMetadataDAO)AMBeanFactory.get("ILMMetadataDAO");
					HashMap archivedEntities = ilmMetadataDAO.getArchivedEntities(userId, Integer.parseInt(repId));
					if(archivedEntities != null && !archivedEntities.isEmpty()) {
						iterator = archivedEntities.entrySet().iterator();

						while(iterator.hasNext()) {
							Map.Entry archivedEntry = (Map.Entry)iterator.next();
							// containsValue only decides whether a match exists. The inner scan
							// then finds the key, and break keeps just the first key hit if
							// several published labels normalize alike.
							if(normalizedEntitiesMap.containsValue(replaceSpecialCharacters((String) archivedEntry.getValue()))) {
								Iterator normalizedIterator = normalizedEntitiesMap.entrySet().iterator();

								while(normalizedIterator.hasNext()) {
									Map.Entry tmpEntry = (Map.Entry)normalizedIterator.next();
									if(replaceSpecialCharacters((String) archivedEntry.getValue()).equals(tmpEntry.getValue())) {
										// The stored value comes from the service's map, so
										// callers see the label before normalization.
										publishedEntitiesMap.put((String)tmpEntry.getKey(), (String)publisedEntitiesMap.get(tmpEntry.getKey()));
										break;
									}
								}
							}
						}
					}
				}

				// Reached after every repository row has been processed. With no rows the else
				// branch returns the empty map instead.
				return publishedEntitiesMap;
			}
		} else {
			return publishedEntitiesMap;
		}
	}

	public String replaceSpecialCharacters(String label) {
		// Each run of characters other than letters, digits and slash, together with any
		// whitespace after it, becomes one underscore. For example, "A - B" becomes "A_B" and
		// "a/b" stays as it is. A null label throws NullPointerException.
		return label.replaceAll("[^a-zA-Z0-9/]+\\s*", "_");
	}

	public AMJdbcTemplate getAmJdbcTemplate() {
		return this.amJdbcTemplate;
	}

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}

	public int getHomePlatformId() {
		return this.homePlatformId;
	}

	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}
}
