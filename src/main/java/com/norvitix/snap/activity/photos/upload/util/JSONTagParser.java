/*
 * Keeps a list of tag strings in one JSON file at a fixed path, shaped as an object whose "root"
 * array holds {"tag": value} objects. parse reads the strings back. saveJSONFile appends strings
 * not yet stored and first drops the oldest entries toward a 50-entry cap. saveFreeTagsFromServer
 * replaces the whole list. Every call rereads the file. saveJSONFile and deleteJSONObject call
 * each other, and the inner save finds the file deleted, so it takes the no-file branch and does
 * not trim again.
 */
package com.norvitix.snap.activity.photos.upload.util;

import android.util.Log;

import com.norvitix.snap.activity.photos.upload.pojo.FreeTextTag;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FileUtils;

public class JSONTagParser {
	public static final String TAGNAME = "tag";
	public static final String TAGROOT = "root";

	public static void saveJSONFile(List<String> addList) throws JSONException {

		File file = new File("/data/data/com.norvitix.snap/files/" + "json/",
				"tag.json");
		// This snapshot is read before trimming to count new entries; it is read again after trimming.
		List<String> tags = parse();
		JSONObject obj = null;
		// With no file, parse returned an empty list, so every addList entry is appended, repeats
		// included, and nothing is trimmed.
		if (!file.exists()) {
			JSONArray arr = new JSONArray();
			checkAndAdd(obj, arr, tags, addList);
			obj = new JSONObject();
			obj.put(TAGROOT, arr);
		} else {
			List<Integer> deleteList = new ArrayList<Integer>();
			
			// drop the oldest tags so that at most 50 are kept
			int newCount = 0;
			for (String add : addList)
				if (!tags.contains(add))
					newCount++;
			int stored = countJSONObject();
			// The bound is how many stored entries must go. With 48 stored and 5 new, the bound is
			// min(48, 3) = 3. The count doesn't change inside the loop, so each pass adds index 0
			// while 48 + 5 exceeds 50.
			for(int i = 0; i < Math.min(stored, stored + newCount - 50); i ++)
				{
				Log.d("OpenSnap", "countJSONOBjectSize" + countJSONObject() + " " + addList.size());
				if(countJSONObject()+ addList.size() > 50){
					deleteList.add(0);
				}
				}
			// The file is rewritten even when deleteList is empty, which is why tags and the file
			// are read again below.
			deleteJSONObject(deleteList);
			tags = parse();
			
			obj = new JSONObject(
					FileUtils.readFile(file.getPath()));
			// Entries already in tags are skipped, but repeats inside addList are each appended
			// because tags isn't updated while adding.
			checkAndAdd(obj,
					obj.optJSONArray(TAGROOT), tags, addList);
			}
		try {
			FileWriter writer = new FileWriter(file);
			writer.write(obj.toString());
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends {"tag": value} for each addList entry that equals no non-null string in tags; if the
	 * check throws, the entry is appended anyway. obj is only local scratch, so the caller's
	 * reference never changes.
	 */
	private static void checkAndAdd(JSONObject obj, JSONArray arr,
			List<String> tags, List<String> addList) throws JSONException {
		for (int j = 0; j < addList.size(); j++) {
			try {
				boolean exist = false;
				for (int k = 0; k < tags.size(); k++) {
					String tag = tags.get(k);
					if (tag != null && tag.equals(addList.get(j)))
						exist = true;
				}
				if (!exist) {
					obj = new JSONObject();
					obj.put(TAGNAME, addList.get(j));
					arr.put(obj);
				}
			} catch (Exception e) {
				obj = new JSONObject();
				obj.put(TAGNAME, addList.get(j));
				arr.put(obj);
			}
		}
	}

	/**
	 * Returns the stored strings in file order, or an empty list if the file is absent. On a JSON
	 * error it returns what was collected before it. An element without "tag" yields "".
	 */
	public static List<String> parse() {
		File file = new File("/data/data/com.norvitix.snap/files/" + "json/",
				"tag.json");
		List<String> tags = new ArrayList<String>();
		if (file.exists()) {
			JSONObject rootobj = null;
			try {
				rootobj = new JSONObject(
						(FileUtils.readFile(file.getPath())));
				if (rootobj != null) {
					JSONArray arr = rootobj.optJSONArray(TAGROOT);
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						tags.add(obj.optString(TAGNAME));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tags;
	}
	
	public static void deleteJSONObject(List<Integer> arrayId) {
		List<String> tags = parse();
		// Each removal shifts later entries down, so a list of N zeros removes the first N tags.
		// If the delete fails, nothing is rewritten.
		for (int i = arrayId.size() - 1 ; i >= 0; i --)
		{
			tags.remove(arrayId.get(i).intValue());
		}
		File oldFile = new File("/data/data/com.norvitix.snap/files/json/", "tag.json");
		if(oldFile.delete())
		{
			try {
				saveJSONFile(tags);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static int countJSONObject()
	{
		List<String> tags = parse();
		return tags.size();
	}
	
	/**
	 * The file is deleted first, so every non-null name is written without the 50-entry trim. A
	 * null list leaves the file untouched.
	 */
	public static void saveFreeTagsFromServer(List<FreeTextTag> addList){
		if(addList!=null){
			File oldFile = new File("/data/data/com.norvitix.snap/files/json/", "tag.json");
			
			if(oldFile.exists())
				oldFile.delete();
			
			List<String> addStrList = new ArrayList<String>();
			
			for(FreeTextTag addTag:addList){
				if(addTag!=null&&addTag.getName()!=null){
					addStrList.add(addTag.getName());
				}
			}
			try {
				saveJSONFile(addStrList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
