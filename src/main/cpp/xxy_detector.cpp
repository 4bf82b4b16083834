#include "xxy_detector.h"

#include <algorithm>
#include <cstdio>
#include <opencv2/imgproc.hpp>

namespace xxy {

static bool debugFlag = false;

// The best normalised correlation a corner needs to count as found.
static const double MATCH_THRESHOLD = 0.7;

void setDebugFlag(bool on) {
    debugFlag = on;
}

static cv::Mat toGray(const cv::Mat &m) {
    cv::Mat gray;
    if (m.channels() == 4) {
        cv::cvtColor(m, gray, cv::COLOR_RGBA2GRAY);
    } else if (m.channels() == 3) {
        cv::cvtColor(m, gray, cv::COLOR_RGB2GRAY);
    } else {
        gray = m;
    }
    return gray;
}

std::string matchULogo(const cv::Mat &page, const cv::Mat &logo) {
    cv::Mat pageGray = toGray(page);
    cv::Mat logoGray = toGray(logo);
    // Each corner region is a square of a quarter of the page's shorter side.
    int side = std::max(std::min(pageGray.cols, pageGray.rows) / 4, std::max(logoGray.cols, logoGray.rows));
    if (logoGray.empty() || pageGray.cols < side || pageGray.rows < side) {
        return "00000";
    }
    const cv::Rect corners[4] = {
            cv::Rect(0, 0, side, side),
            cv::Rect(pageGray.cols - side, 0, side, side),
            cv::Rect(pageGray.cols - side, pageGray.rows - side, side, side),
            cv::Rect(0, pageGray.rows - side, side, side)};
    std::string flags;
    int found = 0;
    for (int i = 0; i < 4; i++) {
        cv::Mat result;
        cv::matchTemplate(pageGray(corners[i]), logoGray, result, cv::TM_CCOEFF_NORMED);
        double best = 0;
        cv::minMaxLoc(result, nullptr, &best);
        if (debugFlag) {
            std::fprintf(stderr, "matchULogo corner %d best match %.3f\n", i + 1, best);
        }
        bool match = best >= MATCH_THRESHOLD;
        found += match ? 1 : 0;
        flags += match ? '1' : '0';
    }
    return std::to_string(found) + flags;
}

}
