#ifndef XXY_DETECTOR_H
#define XXY_DETECTOR_H

#include <string>
#include <opencv2/core.hpp>

namespace xxy {

// Looks for the logo in each corner region of the gray page. The answer has five characters:
// the number of corners found, then '1' or '0' for the top-left, top-right, bottom-right and
// bottom-left corners.
std::string matchULogo(const cv::Mat &page, const cv::Mat &logo);

// While set, matchULogo logs each corner's best match score.
void setDebugFlag(bool on);

}

#endif
