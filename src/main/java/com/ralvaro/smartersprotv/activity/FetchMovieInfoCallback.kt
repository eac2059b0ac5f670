/*
 * Receives the result of a VOD info request, formats the duration, release date, genre and one
 * backdrop URL into display strings, and hands them with movieName to loadTopPicksMovieInfo on the
 * HomeFragment shown in the activity's view pager. A failed call sends movieName with four empty
 * strings. An unsuccessful response, a missing body or info, or any exception in onResponse sends
 * nothing.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.fragment.HomeFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Random

/**
 * When isStreamBlocked is true, the backdrop passed on is always an empty string.
 */
class FetchMovieInfoCallback(
    private val isStreamBlocked: Boolean,
     private val activity: DashboardTVActivity,
    private val movieName: String
) : Callback<VodInfoCallback> {

    override fun onResponse(call: Call<VodInfoCallback>, response: Response<VodInfoCallback>) {
        if (response.isSuccessful && response.body() != null) {
            try {
                val vodInfo = response.body()?.info ?: return
               
                val duration = vodInfo.durationSec ?: 0
                // Rounded to whole minutes first, so 3599 s shows "1h 0m".
                val roundedDuration = Math.round(duration.toFloat()/60)*60
                // For 5430 s, 90.5 minutes rounds to 91, giving 5460 s. Hours is 1.52, truncated
                // to 1, and 5460 % 3600 = 1860 s is 31 minutes, so the result is "1h 31m". A zero
                // or missing duration gives "0m".
                val hours = roundedDuration.toFloat()/3600
                val minutes = roundedDuration.toFloat()%3600
                // This raw seconds string is kept only if the formatting below throws.
                var time = duration.toString()
                try {
                     time = if (hours.toInt() == 0) "${(Math.round(minutes/60))}m" else "${hours.toInt()}h ${(Math.round(minutes/60))}m"
                } catch (e: Exception) {
                   
                }
              
                val director = try { vodInfo.director!! } catch (e: Exception) { "" }
                val cast = try { vodInfo.cast!! } catch (e: Exception) { ""}
                val movieReleaseDate = try { vodInfo.releasedate!!} catch (e: Exception) {""}
                var releaseDate = movieReleaseDate

                try {
                    // A non-blank date gets the "  | " separator appended. An empty or
                    // single-space value is passed on unchanged.
                    if(movieReleaseDate.isNotEmpty() && movieReleaseDate != ""   && movieReleaseDate != " "){
                        releaseDate = movieReleaseDate+"  | "
                    }
                } catch (e: Exception) { }
                val rating = try { vodInfo.rating!! } catch (e: Exception) { }
                val plot = try { vodInfo.plot!! } catch (e: Exception) { }

                val movieGenre = try { vodInfo.genre!!} catch (e: Exception) { ""}
                var genre = movieGenre

                try {
                    if(movieGenre.isNotEmpty() && movieGenre != ""   && movieGenre != " "){
                        genre = movieGenre+"  | "
                    }
                } catch (e: Exception) { }
                // A random entry is chosen on each call. An empty list, a null entry, or a list
                // that is not an ArrayList ends in an empty string through the cast or the catch.
                val backdropPathList = if(!isStreamBlocked) {
                    try {
                        var backDrop = ArrayList<String?>()
                        if (vodInfo.backdropPath != null){
                            backDrop = vodInfo.backdropPath as ArrayList<String?>
                        }
                        if(backDrop.size>0){
                            // Pick a random backdrop image
                            backDrop[Random().nextInt(backDrop.size)]!!
                        }else{
                           ""
                        }
                    } catch (e: Exception) { ""
                    }
                } else { ""
                  }

                // The fragment is looked up when the response arrives. If the current page is not
                // a HomeFragment, the data is dropped.
                if (activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!) is HomeFragment) {
                    (activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!) as HomeFragment).loadTopPicksMovieInfo(
                        movieName,
                        genre,releaseDate,time,backdropPathList
                    )
                }

            } catch (e: Exception) {
            }

        }

    }

    override fun onFailure(call: Call<VodInfoCallback>, t: Throwable) {

        if (activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!) is HomeFragment) {
            (activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!) as HomeFragment).loadTopPicksMovieInfo(
                movieName,
                "","","",""
            )
        }
    }
}
