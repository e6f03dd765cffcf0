package com.brivoro.unirun.network

import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.ClubProject
import com.brivoro.unirun.network.settings.response.BaseRespone
import io.reactivex.Observable

object ClubApi : BaseApi<ClubService>() {
    fun getClubProject(): Observable<BaseRespone<List<ClubProject>>>{
        // Both ids come from user and are null when there is no user. Retrofit leaves null
        // @Query values out of the URL.
        return this.mService.getClubProject(UnirunApplication.instance().user?.studentId, UnirunApplication.instance().user?.schoolId)
    }

    fun cancelToActivity(activityId: Int?): Observable<BaseRespone<String>> {
        return this.mService.cancelToActivity(UnirunApplication.instance().user?.studentId, activityId)
    }
}
