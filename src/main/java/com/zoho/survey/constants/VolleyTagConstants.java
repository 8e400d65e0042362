package com.zoho.survey.constants;

/**
 * Tags of the app's Volley requests, inherited by config.RegionHelper with the other constant
 * groups. The requests name their tags in place, so it declares none.
 */
public interface VolleyTagConstants {
}
