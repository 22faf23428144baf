/*
 * Filled by ActivitiesApiModel from one UserActivity entry. users and photos start empty and stay
 * empty when the entry lacks a User or Photo array.
 */
package com.norvitix.snap.lib.network.models;

import java.util.ArrayList;

/**
 * One activity entry: actionId 1 followed, 2 tagged, 3 liked, 4 commented; users are the actors
 * and photos the photos involved.
 */
public class UserActivityModel {
    public String snapUserActivityId;
    public int actionId;
    public String activityTimeText;
    public String taggingApprovalStatus;
    public ArrayList<UserModel> users = new ArrayList<>();
    public ArrayList<PhotoModel> photos = new ArrayList<>();
}
