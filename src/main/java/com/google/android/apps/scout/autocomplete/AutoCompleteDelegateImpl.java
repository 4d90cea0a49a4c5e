/*
 * Provides place autocomplete through server calls made for the selected account. getCandidates
 * turns the response's suggestions array into suggestion objects, and getLocation reads one
 * place's latitude and longitude. With no selected account or a null response, getCandidates
 * returns an empty list and getLocation returns null. RPC and JSON failures are logged rather than
 * thrown.
 */
package com.google.android.apps.scout.autocomplete;

import analytics.AutoCompleteSuggestion;
import analytics.CandidateProvider;

import ranking.UserLocation;

import app.location.LatLngBuilder;

import android.accounts.Account;
import android.content.Context;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ScoutRpc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rpc.RpcException;

/**
 * Loads autocomplete suggestions and place locations for the selected account.
 */
public class AutoCompleteDelegateImpl implements CandidateProvider {
  private Context context;

  public AutoCompleteDelegateImpl(Context context) {
    this.context = context;
  }

  @Override
  public List<AutoCompleteSuggestion> getCandidates(String query) {
    // The list is created before the request, so every path, including a failure, returns a list.
    List<AutoCompleteSuggestion> candidates = new ArrayList<AutoCompleteSuggestion>();
    try {
      Account account = ScoutPreferences.getSelectedAccount(context);
      if (account != null) {
        JSONObject response = ScoutRpc.autocompleteSuggestions(context, account, query);
        if (response != null) {
          // A response without a suggestions array throws JSONException and leaves the list empty.
          JSONArray jsonSuggestions = response.getJSONArray("suggestions");
          // A missing placeId or placeName throws JSONException and ends the loop, but suggestions
          // parsed before it stay in the returned list.
          for (int i = 0; i < jsonSuggestions.length(); i++) {
            JSONObject jsonSuggestion = jsonSuggestions.getJSONObject(i);
            AutoCompleteSuggestion suggestion = new AutoCompleteSuggestion(
                jsonSuggestion.getString("placeId"),
                jsonSuggestion.getString("placeName"));
            candidates.add(suggestion);
          }
        }
      }
    } catch (RpcException rpcex) {
      DebugLog.warnWithTagAndThrowable(
          "autocomplete", "Unable to load auto complete suggestions.", rpcex);
    } catch (JSONException e) {
      // Parsing the response failed, log an exception.
      DebugLog.warnWithTagAndThrowable(
          "autocomplete", "Unable to load auto complete suggestions.", e);
    }
    return candidates;
  }

  @Override
  public UserLocation getLocation(String placeId) {
    try {
      Account account = ScoutPreferences.getSelectedAccount(context);
      if (account != null) {
        JSONObject response = ScoutRpc.autocompleteLocation(context, account, placeId);
        if (response != null) {
          JSONObject jsonLatLng = response.getJSONObject("location");
          // Expects a location object with numeric lat and lng fields. If either is missing, a
          // JSONException is thrown and the method returns null.
          return new LatLngBuilder().setLatLng(
              jsonLatLng.getDouble("lat"), jsonLatLng.getDouble("lng"));
        }
      }
    } catch (RpcException rpcex) {
      DebugLog.warnWithTagAndThrowable(
          "autocomplete", "Unable to load auto complete location.", rpcex);
    } catch (JSONException e) {
      // Parsing the response failed, log an exception.
      DebugLog.warnWithTagAndThrowable(
          "autocomplete", "Unable to load auto complete location.", e);
    }
    return null;
  }
}
