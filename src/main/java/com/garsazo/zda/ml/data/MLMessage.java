package com.garsazo.zda.ml.data;

import com.garsazo.zda.ml.data.request.MLRequest;
import com.garsazo.zda.ml.data.response.MLResponse;
import com.garsazo.zda.ml.types.Record;

/**
 * The top-level ML message: a request from the agent or a response from the server.
 */
public class MLMessage extends Record {
	private byte index = 0;
	
	/* FIELDS */
	public Field request;
	public Field response;
	
	public MLMessage() {
		super((byte)1);
		
		addField( request = new Field( new MLRequest( index++ ), "Request", false ) );
		addField( response = new Field( new MLResponse( index++ ), "Response", false ) );
	}

	/**
	 * Frees what the elements hold, such as the temporary files of file-backed collections.
	 */
	public void release() {
		dispose();
	}
}
