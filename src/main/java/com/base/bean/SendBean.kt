/*
 * Empty class passed as the response type for the api/sms/send request.
 */
package com.base.bean

class SendBean
