/*
 * Parses a comment list from the nested path Root.Data[0].Photo[0].PhotoComments[0].PhotoComment.
 * Each entry becomes a PhotoCommentModel, and its author comes from UserModel.parse. The status is
 * read first, so apiStatus and apiChecksum are set even when the body cannot be parsed.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.PhotoCommentModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentApiModel extends ApiModel{
	public int total;
	public int count;

	public List<UserModel> users = new ArrayList<UserModel>();
	public List<PhotoCommentModel> commentModel = new ArrayList<PhotoCommentModel>();

	public static CommentApiModel fromRootJsonObject(JSONObject rootJsonObject){
        CommentApiModel model = new CommentApiModel();
        model.parseStatus(rootJsonObject);
        try{

        	// Walks to the first photo. If any step is missing, it yields null and the next call
        	// throws, which sends control to the catch with no comments added.
        	rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0).optJSONArray("Photo").optJSONObject(0);
        	JSONArray photoJSONArray = rootJsonObject.optJSONObject("Root").optJSONArray("Data").optJSONObject(0).optJSONArray("Photo");
        	if(photoJSONArray != null){
        		JSONArray commentsJSONArray = photoJSONArray.optJSONObject(0).optJSONArray("PhotoComments").optJSONObject(0).optJSONArray("PhotoComment");
        		for(int i = 0; i < commentsJSONArray.length(); i++){
                	final JSONObject obj = commentsJSONArray.optJSONObject(i);
                	PhotoCommentModel item = new PhotoCommentModel();
                	item.body = obj.optString("Body");
                	item.PhotoCommentId = obj.optString("PhotoCommentId");
                	item.Status = obj.optString("Status");
                	item.SubmitTime = obj.optString("SubmitTime");
                	// getJSONObject throws if the User array is empty, and that ends the loop at
                	// this comment; comments added before it are kept.
                	item.commentUser = UserModel.parse(obj.optJSONArray("User").getJSONObject(0));

                	model.commentModel.add(item);
                }
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }


        return model;
    }

}
