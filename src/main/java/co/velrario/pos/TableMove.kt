package co.velrario.pos

/** Kiểu thao tác giữa hai bàn: chuyển hoặc gộp. */
enum class TableMove { TRANSFER, MERGE }
