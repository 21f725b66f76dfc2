/*
 * Create and delete callbacks, each given a position and the Connection it concerns.
 */
package com.weltanix.opinionsapp.listener;

import com.weltanix.opinionsapp.model.Connection;

public interface ConnectionListener {

	void createConnection(Integer position, Connection connection);

	void deleteConnection(Integer position, Connection connection);

}
