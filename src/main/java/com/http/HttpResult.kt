package com.http

/**
 * errcode -1 marks a request that failed locally. text is the raw response body.
 */
class HttpResult<T>(var errcode: Int, var errmsg: String?, var data: T?, var text: String?) : IBaseModel
