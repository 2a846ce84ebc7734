package com.ixvitra.edu.presenter;

/**
 * 课程的展示方式,有两种,一种是智能导播直播,另一种是录播
 */
public interface TypeCourseView {
}
