// Stand-in for the host's repository DAO interface (com.applimation.dao.DataRepositoryDAO, bean "dataRepositoryDAO"):
// repositories (application databases and archive stores), their platforms, products and attributes.
package com.applimation.dao;

import java.util.HashMap;
import java.util.List;

import com.applimation.domain.impl.DataRepositoryDefBean;
import com.applimation.domain.impl.PlatformBean;
import com.applimation.domain.impl.ProductFamilyDetailsBean;
import com.applimation.domain.impl.RepositoryAttributeBean;

public interface DataRepositoryDAO {

	/** The attributes a repository of the platform, repository type and product has, with their default values. */
	List<RepositoryAttributeBean> getDataRepositoryDefAttr(int platformId, int repTypeId, int productId);

	/** The attributes a repository of the platform, repository type and product has, with the values of repository repId. */
	List<RepositoryAttributeBean> getDateRespostoryDetails(int platformId, int repTypeId, int productId, int repId);

	PlatformBean getPlatformDetailsOfRepository(int repId);

	int getPlatformIdOfRepository(int repId);

	List<ProductFamilyDetailsBean> getProductFamilyDetails(int productId, int repTypeId);

	int getProductFamilyVersionId(int repId);

	HashMap<String, String> getRepositoryAttributeNameValue(int repId);

	List<RepositoryAttributeBean> getRepositoryAttributes(int repId);

	RepositoryAttributeBean getRepositoryAttributeValue(String attributeName, int repId);

	List<DataRepositoryDefBean> getRepositoryByPlatformId(int platformId, int repTypeId);

	DataRepositoryDefBean getRepositoryDetails(int repId);

	List<DataRepositoryDefBean> getRepositoryList();

	/** The id of the repository with this name, -1 if there is none. */
	int getSelectedRepId(String repName);

	/** Creates the repository (its id is set on the bean). */
	void insertDataRepositoryDefAttr(DataRepositoryDefBean repository);

	/** Stores the attribute values of the bean's repository list. */
	void insertDataRepositoryDefAttrValues(DataRepositoryDefBean repository);

	void updateDataRepositoryDefAttr(DataRepositoryDefBean repository);

	void updateDataRepositoryDefAttrValues(DataRepositoryDefBean repository);
}
