// Stand-in for the host's "insert into table" step DAO (com.applimation.archive.dao.impl.InsertIntoTableDAOImpl): the
// module names it only as the category of a log (RestoreFromFASThread), so it has no members.
package com.applimation.archive.dao.impl;

public class InsertIntoTableDAOImpl {
}
