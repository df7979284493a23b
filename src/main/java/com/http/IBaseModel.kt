package com.http

/**
 * Marker type. HttpHelper's listeners receive results typed as this.
 */
interface IBaseModel
